package dev.j_a.ide.lsp.api.features.rename

/** A renamer that tests drive without its dialog. */
interface TestableRenamer {
    fun performRename(newName: String)
}
