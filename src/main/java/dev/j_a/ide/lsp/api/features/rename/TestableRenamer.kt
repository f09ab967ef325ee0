package dev.j_a.ide.lsp.api.features.rename

/** A renamer that tests can drive without its dialog: the new name is given. */
interface TestableRenamer {
    fun performRename(newName: String)
}
