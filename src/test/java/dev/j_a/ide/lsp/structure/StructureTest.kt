/*
 * Tests the structure view and semantic highlighting built on clangd. The structure model comes
 * from the first structure view factory that yields a builder for the file. Its tree mirrors
 * clangd's document symbols, and the element under the caret is the innermost symbol. The second
 * half runs the semantic tokens annotator's phases by hand, once on the fresh file and once after
 * an insertion. It checks that the second load used a delta whose tokens equal a full load.
 */
package dev.j_a.ide.lsp.structure

import com.intellij.ide.structureView.*
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.lang.annotation.*
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.features.semanticToken.*
import dev.j_a.ide.lsp.testFramework.*
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.DocumentSymbol
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Files

class StructureTest {
    @Test
    fun `the structure view shows clangd's symbols and selects the method that holds the caret, a node navigates to its symbol, semantic highlighting loads clangd's tokens in full, then by delta after an edit`() = LspTestProject().use { test ->
        val file = test.openWith("struct_classes.cpp", "clangd", test.text("struct_classes.cpp").indexOf("int twice"))
        val editor = test.editor(file)
        fun model(file: VirtualFile) = (ep<PsiStructureViewFactory>("lang.psiStructureViewFactory").firstNotNullOf { it.getStructureViewBuilder(test.psiFile(file)) } as TreeBasedStructureViewBuilder).createStructureViewModel(test.editor(file))
        val model = model(file)
        fun names(element: StructureViewTreeElement) = element.children.map { it.presentation.presentableText }
        // The first root child is namespace geometry, and its second child is class Circle.
        val namespace = model.root.children.first() as StructureViewTreeElement
        assertEquals(listOf("geometry", "main"), names(model.root))
        assertEquals(listOf("Point", "Circle"), names(namespace))
        assertEquals(listOf("Circle", "diameter", "center", "center_", "radius_"), names(namespace.children[1] as StructureViewTreeElement))
        // the caret is inside diameter(), inside class Circle, inside namespace geometry: the innermost is selected
        assertEquals("diameter", (model.getCurrentEditorElement() as DocumentSymbol).name)
        // the macro, its struct and the field all have the range of POINT(P): the field is the innermost
        Files.writeString(test.root.resolve("macro.cpp"), "#define POINT(name) struct name { int x; }\nPOINT(P);\n")
        // Offset 45 is inside POINT on the second line, because the first line and its newline
        // take 43 characters.
        assertEquals("x", (model(test.openWith("macro.cpp", "clangd", 45)).getCurrentEditorElement() as DocumentSymbol).name)
        (model.root.children.last() as StructureViewTreeElement).navigate(true)
        assertEquals(editor.document.text.indexOf("main()"), editor.caretModel.offset)
        val document = editor.document
        val psiFile = test.psiFile(file)
        val annotator = ep<ExternalAnnotator<*, *>>("externalAnnotator").filterIsInstance<SemanticTokensAnnotator>().single()
        val holder = AnnotationHolder()
        // Follows the ExternalAnnotator order: collectInformation, then doAnnotate, then apply,
        // with the first and last under read actions; every call adds to the same holder.
        fun highlight() = annotator.doAnnotate(runReadAction { annotator.collectInformation(psiFile, editor, false) })!!.also { runReadAction { annotator.apply(psiFile, it, holder) } }
        val full = highlight()
        assertFalse(full.loadedByDelta)
        val circle = full.tokens.first { document.getText(it.range) == "Circle" }
        assertEquals("class", circle.type)
        assertTrue("declaration" in circle.modifiers)
        // An annotation with the token's range and attributes shows that the token was painted.
        assertTrue(holder.annotations.any { it.range == circle.range && it.textAttributes == circle.textAttributes })
        // writeCommandAction suspends, so runBlocking is needed to insert a declaration before
        // main.
        runBlocking { writeCommandAction(test.project, "Insert") { document.insertString(document.text.indexOf("int main"), "int added = 42;\n") } }
        val delta = highlight()
        assertTrue(delta.loadedByDelta)
        assertEquals("variable", delta.tokens.single { document.getText(it.range) == "added" }.type)
        // the tokens after applying the delta are those of a full load of the edited document
        val fresh = runBlocking { SemanticTokensService(test.project).loadSemanticTokens(file, document)!! }
        assertEquals(fresh.tokens, delta.tokens)
    }
}
