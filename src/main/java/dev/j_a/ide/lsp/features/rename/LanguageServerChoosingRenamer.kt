/*
 * Renames a symbol through language servers. The interactive entry first asks servers for linked
 * editing ranges and, if one returns ranges, starts an in-place rename. Otherwise it tries each
 * rename-capable server in turn: it optionally calls prepareRename, prompts for a new name and
 * applies the returned workspace edit. A test-only entry skips both the prompt and linked editing
 * and sends the given name directly. Server calls run inside a modal progress. Offsets become
 * protocol positions under read actions, dialogs and in-place rename switch to the EDT, and edits
 * are applied in a write command.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.codeInsight.hint.HintManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.rename.Renamer
import com.intellij.refactoring.rename.inplace.inplaceRename
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.features.rename.TestableRenamer
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.rename.linkedEditingRange.LinkedEditingRangeTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.LinkedEditingRangeParams
import org.eclipse.lsp4j.LinkedEditingRanges
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.PrepareRenameParams
import org.eclipse.lsp4j.RenameParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import kotlin.coroutines.cancellation.CancellationException

@Suppress("WRONG_INVOCATION_KIND")
internal class LanguageServerChoosingRenamer(private val dataContext: DataContext) :
  Renamer, TestableRenamer, DumbAware {
  override fun getPresentableText(): String = LanguageServerMessageBundle.i18n(decryptString(13508, -25259))

  /**
   * Must start on the EDT; the caret offset is captured once here and both the linked-editing and
   * interactive paths use that same value.
   */
  override fun performRename() {
    ThreadingAssertions.assertEventDispatchThread()
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return
    val virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return
    val document = editor.document
    val editorOffset = editor.caretModel.offset
    val fileUri = DocumentUri.of(virtualFile)

    val progressTitle = LanguageServerMessageBundle.i18n(decryptString(13511, 21357))
    // The suspending block runs while a modal progress keeps the EDT blocked, and this call
    // returns only after the block finishes.
    runWithModalProgressBlocking(project, progressTitle) {
      // Interactive rename runs only when no server produced a non-empty set of linked ranges.
      if (!renameWithLinkedEditingRanges(project, fileUri, virtualFile, editor, document, editorOffset)) {
        performInteractiveLanguageServerRename(project, virtualFile, editor, editorOffset, fileUri)
      }
    }
  }

  /**
   * Test-only variant; the assert is checked only when JVM assertions are enabled, so outside
   * tests it does not stop the rename.
   */
  override fun performRename(newName: String) {
    val isUnitTest = ApplicationManager.getApplication().isUnitTestMode
    assert(isUnitTest) { decryptString(13518, -7287) }
    ThreadingAssertions.assertEventDispatchThread()
    val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return
    val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return
    val virtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext) ?: return
    val document = editor.document
    val editorOffset = editor.caretModel.offset
    val fileUri = DocumentUri.of(virtualFile)

    val configurations = LanguageServerManager.getInstance(project).findServerConfigurations { configuration ->
      configuration.isSupported(virtualFile, ServerFeatures.TextDocument.rename,
        ClientFeatures.TextDocument.rename)
    }

    // Non-local return from the inline lambda: with no rename-capable server, performRename ends
    // before any progress is shown.
    configurations.ifEmpty { return }

    val progressTitle = LanguageServerMessageBundle.i18n(decryptString(13504, -19149))

    runWithModalProgressBlocking(project, progressTitle) {
      // Servers are tried in the manager's order and the loop stops at the first one for which
      // applyRenameEdit returns true, which includes a server that answers with a null edit.
      for (configuration in configurations) {
        // The position is computed per configuration because the conversion takes the
        // configuration as an input.
        val position = readAction(DocumentOffsetToPosition(configuration, document, editorOffset))
        if (applyRenameEdit(configuration, fileUri.asIdentifier(), position, newName)) {
          break
        }
      }
    }
  }

  /**
   * Stops at the first server whose helper returns true. A ResponseErrorException from any server
   * ends the whole loop, because the catch sits outside it, and its message is shown as an error
   * hint at the editor. If every server returns false without an error, nothing is shown.
   */
  private suspend fun performInteractiveLanguageServerRename(
    project: Project,
    virtualFile: VirtualFile,
    editor: Editor,
    editorOffset: Int,
    fileUri: DocumentUri
  ) {
    val configurations =
      LanguageServerManager.getInstance(project).findServerConfigurations { configuration ->
        configuration.isSupported(virtualFile, ServerFeatures.TextDocument.rename,
          ClientFeatures.TextDocument.rename)
      }
    // Holds at most one error: the one that ended the loop.
    var languageServerException: ResponseErrorException? = null
    try {
      val textDocumentIdentifier = fileUri.asIdentifier()

      for (configuration in configurations) {
        if (performInteractiveLanguageServerRename(project, configuration,
            editor, editorOffset, virtualFile,
            textDocumentIdentifier)) {
          return
        }
      }
    } catch (exception: ResponseErrorException) {
      languageServerException = exception
    }

    // We weren’t successful, reporting error message
    withContext(Dispatchers.EDT) {
      val exception = languageServerException
      if (exception != null) {
        // Prefers the message inside the response error, then the exception's own message, then an
        // empty string.
        HintManager.getInstance().showErrorHint(editor,
          exception.responseError?.message ?: exception.message.orEmpty())
      }
    }
  }

  /**
   * Returns false so the caller tries the next server: when prepareRename is supported but answers
   * null, or when no initial text can be built. Returns true once the dialog has been shown, even
   * if the user cancels or the edit fails.
   */
  private suspend fun performInteractiveLanguageServerRename(
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    editor: Editor,
    editorOffset: Int,
    virtualFile: VirtualFile,
    textDocumentIdentifier: TextDocumentIdentifier
  ): Boolean {
    val position = readAction(OffsetToPosition(configuration, editor, editorOffset))
    val supportsPrepareRename =
      configuration.isSupported(virtualFile, ServerFeatures.TextDocument.prepareRename, null)

    val rangeOrPlaceholder = if (supportsPrepareRename) {
      configuration.sendRequestAsync {
        it.textDocumentService.prepareRename(PrepareRenameParams(textDocumentIdentifier, position))
      }
    } else {
      null
    }

    // A null prepareRename answer means this server offers no rename at the position, so it is
    // skipped rather than prompted.
    if (supportsPrepareRename && rangeOrPlaceholder == null) {
      return false
    }

    // When prepareRename is unsupported, rangeOrPlaceholder is null and is still passed on; a null
    // result here also skips this server.
    val rangeOrPlaceholderText =
      readAction(PrepareRenameText(editor, rangeOrPlaceholder, configuration, editorOffset)) ?: return false

    withContext(Dispatchers.EDT) {
      val title = RefactoringBundle.message(decryptString(13510, -21482))
      // showInputDialog returns null on cancel, and then nothing is sent; the Boolean from
      // applyRenameEdit is ignored on this path.
      val newName = Messages.showInputDialog(project, title, title, null, rangeOrPlaceholderText, null)
      if (newName != null) {
        applyRenameEdit(configuration, textDocumentIdentifier, position, newName)
      }
    }

    return true
  }

  /**
   * Returns true once the rename request completes, whether or not the server sent an edit.
   * Returns false after a read-only document or a server error, each reported as an error
   * notification in the RenameError group. Exceptions of any other type propagate to the caller.
   */
  suspend fun applyRenameEdit(configuration: LanguageServerConfiguration<*>,
                              textDocumentIdentifier: TextDocumentIdentifier, position: Position,
                              newName: String): Boolean {
    try {
      val workspaceEdit =
        configuration.sendRequestAsync {
          it.textDocumentService.rename(RenameParams(textDocumentIdentifier, position, newName))
        }
      if (workspaceEdit != null) {
        // All edits run as one undoable command whose name uses the same bundle key as the rename
        // dialog title.
        writeCommandAction(
          configuration.project,
          RefactoringBundle.message(decryptString(13510, -21482))
        ) {
          // changes and documentChanges alike, positions in the server's encoding
          ApplyWorkspaceEdit(configuration, workspaceEdit).applyEdit()
        }
      }
      return true
    } catch (error: CancellationException) {
      throw error
    } catch (error: ReadOnlyModificationException) {
      configuration.descriptor.clientCustomization.windowUserInterfaceSupport
        .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
        .createNotification(
          LanguageServerMessageBundle.i18n(decryptString(13507, -31991)),
          LanguageServerMessageBundle.i18n(decryptString(13517, 29890)),
          NotificationType.ERROR
        )
        .notify(configuration.project)
      return false
    } catch (error: ResponseErrorException) {
      // The server's code and message go into the text, with the message escaped because
      // notification content is rendered as HTML.
      val message =
        if (error.responseError?.message != null) {
          LanguageServerMessageBundle.i18n(
            decryptString(13509, 27067), error.responseError.code,
            MarkupEscaping.escapeForHtml(error.responseError.message)
          )
        } else {
          LanguageServerMessageBundle.i18n(decryptString(13519, -30817))
        }

      configuration.descriptor.clientCustomization.windowUserInterfaceSupport
        .getMessageGroup(ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType.RenameError)
        .createNotification(
          LanguageServerMessageBundle.i18n(decryptString(13506, -13527)),
          message,
          NotificationType.ERROR
        )
        .notify(configuration.project)
      return false
    }
  }

  /**
   * Queries linked-editing-capable servers in order and stops at the first non-empty answer. It
   * returns false when none answered with ranges, and returns true once an in-place rename target
   * has been built.
   */
  private suspend fun renameWithLinkedEditingRanges(
    project: Project,
    fileUri: DocumentUri,
    virtualFile: VirtualFile,
    editor: Editor,
    document: Document,
    editorOffset: Int
  ): Boolean {
    // Hold the last server tried and its answer; the loop breaks right after range is set, so
    // whenever range is non-null they belong to the server that produced it.
    var configuration: LanguageServerConfiguration<*>? = null
    var response: LinkedEditingRanges? = null
    var range: TextRange? = null

    val configurations = LanguageServerManager.getInstance(project).findServerConfigurations(
      {
        it.isSupported(virtualFile, ServerFeatures.TextDocument.linkedEditingRange,
          ClientFeatures.TextDocument.linkedEditingRanges)
      }
    )

    for (candidateConfiguration in configurations) {
      configuration = candidateConfiguration

      val position = readAction(DocumentOffsetToPosition(candidateConfiguration, document, editorOffset))
      val linkedEditingRangeParams = LinkedEditingRangeParams()
      linkedEditingRangeParams.textDocument = fileUri.asIdentifier()
      linkedEditingRangeParams.position = position

      val candidateResponse = candidateConfiguration.sendRequestAsync {
        it.textDocumentService.linkedEditingRange(linkedEditingRangeParams)
      }
      response = candidateResponse

      if (candidateResponse != null && candidateResponse.ranges.isNotEmpty()) {
        // Converted under a read action because the conversion reads the document.
        range = readAction(LinkedRangeToTextRange(candidateConfiguration, document, candidateResponse))
        break
      }
    }

    // The lambda performs a non-local return false, so it never supplies a message; after this
    // line range is smart-cast to non-null.
    requireNotNull(range) { return false }

    // The old name is the current document text in the range; for example, range 4 to 8 over "val
    // name = 1" gives "name".
    val name = range.subSequence(document.charsSequence).toString()
    val renameTarget = LinkedEditingRangeTarget(name, DocumentUri.of(virtualFile),
      editorOffset, configuration!!.id, response!!)

    withContext(Dispatchers.EDT) {
      // An editor without a project skips the in-place rename, yet the method still returns true,
      // so the dialog path does not run.
      val editorProject = editor.project ?: return@withContext
      inplaceRename(editorProject, editor, renameTarget)
    }

    return true
  }

  companion object {
    /**
     * Filled once by init with 12 slots; decryptedStrings caches each decoded entry by the same
     * index.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * Splits each data block into parts and unmasks every part. Each character is XORed with the
     * block key combined with a mask chosen by its position within the part. The parts are stored
     * in order through count, so the blocks must yield at most 12 parts.
     */
    init {
      // The first entry has a fixed length, every later entry is prefixed by a length character
      val strings = arrayOfNulls<String>(12)
      var count = 0
      var data = ""
      var dataLength = data.length
      var partLength = '2'.code
      var offset = -1
      var key = 22
      var lastData = false
      while (true) {
        // When the loop repeats, offset points at a length character, so this step moves past it;
        // from the initial -1 it lands on 0.
        offset++
        val chars = data.substring(offset, minOf(offset + partLength, dataLength)).toCharArray()
        var index = 0
        while (index < chars.size) {
          // The mask cycles by position modulo 7, so index 7 uses the same mask as index 0.
          val mask = when (index % 7) {
            0 -> 25
            1 -> 49
            2 -> 76
            3 -> 37
            4 -> 93
            5 -> 89
            else -> 79
          }
          chars[index] = (chars[index].code xor (key xor mask)).toChar()
          index++
        }
        strings[count++] = String(chars).intern()
        offset += partLength
        // More data means the character at offset gives the next part's length; otherwise the loop
        // either ends or switches to the second block.
        if (offset < dataLength) {
          partLength = data[offset].code
          continue
        }
        if (lastData) {
          break
        }
        // The second block uses its own first length and key
        data = ""
        dataLength = data.length
        partLength = '\''.code
        offset = -1
        key = 86
        lastData = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(12)
    }

    /**
     * The index is id XOR 0x34c5 kept to 16 bits; for example id 13508 gives 1 and id 13519 gives
     * 10. Once an index is cached, later calls return the cached text whatever key they pass.
     */
    private fun decryptString(id: Int, key: Int): String {
      val index = (id xor 0x34c5) and 0xffff
      if (decryptedStrings[index] == null) {
        // A missing entry is treated like an empty one.
        val chars = encryptedStrings[index]?.toCharArray() ?: CharArray(0)
        if (chars.isEmpty()) return "" // a blank table has no entry
        // The low byte of the first character selects a seed from a fixed table; every other value
        // falls to the else branch.
        val seed = when (chars[0].code and 0xff) {
          0 -> 50; 1 -> 126; 2 -> 155; 3 -> 225; 4 -> 134; 5 -> 173; 6 -> 85; 7 -> 221
          8 -> 242; 9 -> 246; 10 -> 135; 11 -> 21; 12 -> 136; 13 -> 239; 14 -> 91; 15 -> 16
          16 -> 202; 17 -> 119; 18 -> 111; 19 -> 122; 20 -> 61; 21 -> 20; 22 -> 24; 23 -> 130
          24 -> 105; 25 -> 154; 26 -> 60; 27 -> 253; 28 -> 179; 29 -> 48; 30 -> 198; 31 -> 211
          32 -> 30; 33 -> 27; 34 -> 248; 35 -> 94; 36 -> 164; 37 -> 194; 38 -> 167; 39 -> 19
          40 -> 110; 41 -> 160; 42 -> 124; 43 -> 152; 44 -> 34; 45 -> 88; 46 -> 116; 47 -> 32
          48 -> 67; 49 -> 138; 50 -> 208; 51 -> 209; 52 -> 101; 53 -> 5; 54 -> 180; 55 -> 1
          56 -> 89; 57 -> 165; 58 -> 129; 59 -> 147; 60 -> 252; 61 -> 168; 62 -> 184; 63 -> 99
          64 -> 157; 65 -> 128; 66 -> 139; 67 -> 98; 68 -> 78; 69 -> 224; 70 -> 52; 71 -> 228
          72 -> 57; 73 -> 200; 74 -> 195; 75 -> 83; 76 -> 159; 77 -> 220; 78 -> 102; 79 -> 42
          80 -> 201; 81 -> 162; 82 -> 3; 83 -> 166; 84 -> 229; 85 -> 230; 86 -> 39; 87 -> 70
          88 -> 97; 89 -> 79; 90 -> 185; 91 -> 251; 92 -> 146; 93 -> 59; 94 -> 148; 95 -> 247
          96 -> 56; 97 -> 121; 98 -> 161; 99 -> 47; 100 -> 153; 101 -> 188; 102 -> 7; 103 -> 151
          104 -> 215; 105 -> 55; 106 -> 12; 107 -> 72; 108 -> 204; 109 -> 84; 110 -> 127; 111 -> 107
          112 -> 193; 113 -> 203; 114 -> 182; 115 -> 238; 116 -> 183; 117 -> 158; 118 -> 46; 119 -> 196
          120 -> 93; 121 -> 62; 122 -> 235; 123 -> 14; 124 -> 172; 125 -> 77; 126 -> 191; 127 -> 86
          128 -> 10; 129 -> 13; 130 -> 17; 131 -> 108; 132 -> 190; 133 -> 28; 134 -> 123; 135 -> 232
          136 -> 144; 137 -> 22; 138 -> 197; 139 -> 25; 140 -> 63; 141 -> 205; 142 -> 214; 143 -> 174
          144 -> 236; 145 -> 137; 146 -> 244; 147 -> 132; 148 -> 106; 149 -> 96; 150 -> 240; 151 -> 36
          152 -> 233; 153 -> 18; 154 -> 68; 155 -> 163; 156 -> 41; 157 -> 66; 158 -> 212; 159 -> 199
          160 -> 171; 161 -> 8; 162 -> 53; 163 -> 120; 164 -> 54; 165 -> 219; 166 -> 33; 167 -> 11
          168 -> 0; 169 -> 73; 170 -> 145; 171 -> 117; 172 -> 178; 173 -> 189; 174 -> 223; 175 -> 250
          176 -> 237; 177 -> 118; 178 -> 143; 179 -> 104; 180 -> 71; 181 -> 249; 182 -> 45; 183 -> 76
          184 -> 95; 185 -> 40; 186 -> 222; 187 -> 31; 188 -> 186; 189 -> 9; 190 -> 2; 191 -> 100
          192 -> 254; 193 -> 6; 194 -> 206; 195 -> 226; 196 -> 35; 197 -> 217; 198 -> 92; 199 -> 177
          200 -> 49; 201 -> 176; 202 -> 44; 203 -> 51; 204 -> 26; 205 -> 156; 206 -> 142; 207 -> 149
          208 -> 75; 209 -> 131; 210 -> 181; 211 -> 103; 212 -> 64; 213 -> 90; 214 -> 207; 215 -> 150
          216 -> 65; 217 -> 109; 218 -> 192; 219 -> 125; 220 -> 29; 221 -> 23; 222 -> 69; 223 -> 87
          224 -> 133; 225 -> 175; 226 -> 218; 227 -> 82; 228 -> 241; 229 -> 4; 230 -> 227; 231 -> 113
          232 -> 234; 233 -> 140; 234 -> 210; 235 -> 38; 236 -> 112; 237 -> 81; 238 -> 80; 239 -> 37
          240 -> 169; 241 -> 115; 242 -> 245; 243 -> 255; 244 -> 187; 245 -> 114; 246 -> 58; 247 -> 15
          248 -> 141; 249 -> 213; 250 -> 43; 251 -> 231; 252 -> 216; 253 -> 243; 254 -> 170
          else -> 74
        }
        // The low key byte minus the seed, wrapped into 0..255, starts the even-position key; for
        // example key 0x1234 with seed 0x40 gives 0x34 - 0x40 = -12, wrapped to 244.
        var evenKey = (key and 0xff) - seed
        if (evenKey < 0) {
          evenKey += 256
        }
        // Bits 8 to 15 of the key, minus the seed and wrapped, start the odd-position key; with
        // the same numbers, 0x12 - 0x40 = -46 becomes 210.
        var oddKey = ((key and 0xffff) ushr 8) - seed
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions keep separate running keys. After each use, the key is rotated
        // right by 3 within a byte (1 becomes 32) and XORed with the decoded character. Each
        // output therefore depends on every earlier output of the same parity, the first character
        // included.
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interned and cached, so the decoding runs at most once per index for non-empty entries.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
