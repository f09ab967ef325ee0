// Stand-in for the IntelliJ Platform: in-place rename of a rename target in the editor.
package com.intellij.refactoring.rename.inplace

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.refactoring.rename.api.*

@Volatile
var inplaceRenameTestName: String? = null

fun inplaceRename(project: Project, editor: Editor, target: RenameTarget): Boolean {
    val parameters = RenameUsageSearchParameters(project, target)
    val ranges = RenameUsageSearcher.EP_NAME.extensionList.flatMap { it.collectImmediateResults(parameters) }
        .filter { it.file.virtualFile == editor.virtualFile }.map { it.range }.ifEmpty { return false }
    // Instead of starting an editor template, this stub replaces the usages at once with the test
    // name, or changes nothing when none is set.
    val newName = inplaceRenameTestName ?: return true
    CommandProcessor.getInstance().executeCommand(project, {
        runWriteAction { ranges.sortedByDescending { it.startOffset }.forEach { editor.document.replaceString(it.startOffset, it.endOffset, newName) } }
    }, target.targetName, null, editor.document)
    return true
}
