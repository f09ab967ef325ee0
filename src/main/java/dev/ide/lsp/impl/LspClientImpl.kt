/*
 * Implements the client side of a language-server connection for one IntelliJ project, turning
 * server requests and notifications (workspace edits, diagnostics, messages, document navigation,
 * progress, capability registration, refresh requests) into calls on IDE services. The server
 * handle and configuration are attached after construction through setServerWrapper and
 * setConfiguration, and most handlers that read configuration first check that it is initialized,
 * logging and returning early otherwise. Diagnostics and refresh requests are broadcast
 * synchronously on the project message bus, and UI work is switched onto the EDT dispatcher.
 * Progress is split by payload: standard begin, report and end values go to a
 * WorkDoneProgressManager, while other payloads go to per-token progress objects held by the
 * server wrapper.
 */
package dev.ide.lsp.impl

import com.google.gson.JsonArray
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiDocumentManager
import dev.ide.lsp.features.documentSynchronization.registerWatchedFiles
import dev.j_a.ide.lsp.ServerCapabilitiesStoreImpl
import dev.j_a.ide.lsp.WorkDoneProgressManager
import dev.j_a.ide.lsp.api.IdeLanguageClient
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerMessageBundle
import dev.j_a.ide.lsp.api.client.LanguageServerPushDiagnosticsListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener
import dev.j_a.ide.lsp.api.client.LanguageServerRefreshListener.EditorRefreshReason
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeature
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.clientCapabilities.contains
import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.adapters.SuspendLanguageClient
import dev.j_a.ide.lsp.lsp4j.IntWorkDoneSequence
import dev.j_a.ide.lsp4j.RunSafely
import dev.ide.lsp.impl.WorkspaceFolders.toWorkspaceFolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.ApplyWorkspaceEditParams
import org.eclipse.lsp4j.ApplyWorkspaceEditResponse
import org.eclipse.lsp4j.ClientCapabilities
import org.eclipse.lsp4j.ConfigurationItem
import org.eclipse.lsp4j.ConfigurationParams
import org.eclipse.lsp4j.LogTraceParams
import org.eclipse.lsp4j.MessageActionItem
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.ProgressParams
import org.eclipse.lsp4j.PublishDiagnosticsParams
import org.eclipse.lsp4j.RegistrationParams
import org.eclipse.lsp4j.ShowDocumentParams
import org.eclipse.lsp4j.ShowDocumentResult
import org.eclipse.lsp4j.ShowMessageRequestParams
import org.eclipse.lsp4j.UnregistrationParams
import org.eclipse.lsp4j.WorkDoneProgressBegin
import org.eclipse.lsp4j.WorkDoneProgressCreateParams
import org.eclipse.lsp4j.WorkDoneProgressEnd
import org.eclipse.lsp4j.WorkDoneProgressReport
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The constructor is internal, so instances are created inside this module; the clientCapabilities
 * given here are what checkClientFeature tests features against.
 */
open class LspClientImpl
/** [serverWrapper] is provided later. */
internal constructor(
    private val project: Project,
    private val serverDescriptor: LanguageServerDescriptor<*>,
    override val workDoneSequence: IntWorkDoneSequence,
    private val clientCapabilities: ClientCapabilities,
) : IdeLanguageClient, SuspendLanguageClient {
    // Reading this before setServerWrapper has run throws UninitializedPropertyAccessException.
    // The progress cancel callback and handleNotification both read it, so it must be set before
    // any progress traffic arrives.
    internal lateinit var serverWrapper: ClientHolder<out LanguageServer>
        private set
    // applyEdit, publishDiagnostics, showMessage and showMessageRequest test isInitialized before
    // reading this. registerCapabilities and requestRefresh read it without that guard.
    internal lateinit var configuration: LanguageServerConfiguration<*>
    val descriptor: LanguageServerDescriptor<*> get() = serverDescriptor
    // Starts with no server capabilities; registerCapabilities and unregisterCapabilities add and
    // remove the dynamic registrations the server sends.
    val serverCapabilities: ServerCapabilitiesStore = ServerCapabilitiesStoreImpl()

    /** Logs an error if [feature] is not claimed by the client capabilities. */
    private fun checkClientFeature(feature: ClientFeature) {
        // The `in` check uses the imported contains extension on ClientCapabilities. A missing
        // feature is only logged and does not stop the caller.
        if (feature !in clientCapabilities) {
            LOG.error(decryptString(-6818, 5746) + feature)
        }
    }

    // The property's setter is private, so this is the only way code outside the class can attach
    // the server handle.
    internal fun setServerWrapper(
        wrapper: ClientHolder<*>,
    ) {
        serverWrapper = wrapper
    }

    fun setConfiguration(config: LanguageServerConfiguration<*>) {
        configuration = config
    }

    // A concurrent set, so manage, unmanage and isManaged can be called from different threads.
    // Because it is a set, managing the same file twice leaves a single entry.
    private val managedUris = CopyOnWriteArraySet<DocumentUri>()
    // The cancel callback reads serverWrapper only when a cancellation actually happens, so
    // building the manager here during construction does not need the wrapper yet.
    private val progressManager = WorkDoneProgressManager(project) { token ->
        serverWrapper.cancelProgress(token)
    }

    fun disposeProgress() {
        // A CancellationException is rethrown so coroutine cancellation still propagates. Any
        // other failure during disposal is logged as a warning and swallowed.
        try {
            progressManager.dispose()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.getInstance(RunSafely.javaClass).warn(decryptString(-6817, -9725), e)
        }
    }

    override fun isManaged(uri: DocumentUri): Boolean {
        return uri in managedUris
    }

    // Returns true only when the file's URI was not already in the set, and false for a file that
    // is already managed.
    override fun manage(file: VirtualFile): Boolean {
        val uri = DocumentUri.of(file)
        return managedUris.add(uri)
    }

    override fun unmanage(uri: DocumentUri): Boolean {
        // Removing a URI that was never managed is logged as an error, but the method still
        // returns false without throwing.
        val removed = managedUris.remove(uri)
        if (!removed) {
            LOG.error(decryptString(-6833, -16271) + uri)
        }
        return removed
    }

    // The token may be a string or an integer, matching the two token forms in the progress
    // protocol.
    override fun cancelProgress(token: Either<String, Int>) {
        LOG.debug(decryptString(-6827, -26402) + token)
        progressManager.cancel(token)
    }

    override suspend fun applyEdit(params: ApplyWorkspaceEditParams): ApplyWorkspaceEditResponse {
        // Without a configuration the edit is reported as not applied, and nothing is written.
        if (!::configuration.isInitialized) {
            LOG.error(decryptString(-6819, 17438))
            return ApplyWorkspaceEditResponse(false)
        }

        // An edit without its own label falls back to a localized default name for the undoable
        // command.
        val label = params.label ?: LanguageServerMessageBundle.i18n(decryptString(-6834, 3886))

        // Edits run inside a write command action, so they happen under the write lock and appear
        // as one undoable step named by the label.
        writeCommandAction(project, label) {
            ApplyEditAction(this, params).applyEdit()
        }

        // Committing all documents on the EDT brings the PSI in line with the edited text before
        // the response is sent.
        withContext(Dispatchers.EDT) {
            PsiDocumentManager.getInstance(project).commitAllDocuments()
        }

        // Reaching this line means the write action finished without throwing, so the edit is
        // reported as applied.
        return ApplyWorkspaceEditResponse(true)
    }

    override suspend fun publishDiagnostics(params: PublishDiagnosticsParams) {
        if (!::configuration.isInitialized) {
            LOG.error(decryptString(-6829, 26810))
            return
        }

        // syncPublisher calls every subscribed listener on the current thread before it returns,
        // so both callbacks finish in order before the refresh below.
        val publisher: LanguageServerPushDiagnosticsListener =
            project.messageBus.syncPublisher(LanguageServerPushDiagnosticsListener.TOPIC)
        publisher.receivedPushDiagnostics(configuration, params)
        publisher.afterReceivedPushDiagnostics(configuration, params)

        // The refresh carries the diagnostics' URI, so listeners can limit it to editors of that
        // one document.
        requestRefresh(EditorRefreshReason.TextDocumentPushDiagnostics, DocumentUri.of(params.uri))
    }

    override suspend fun showMessage(params: MessageParams) {
        serverDescriptor.serverSupport.logger
            .debug(decryptString(-6820, -9697) + params.type + decryptString(-6832, 27326) + params.message)

        // The descriptor's window customization decides how each message is shown. The Suppressed
        // display type returns before any UI is touched.
        val windowUserInterfaceSupport =
            serverDescriptor.clientCustomization.windowUserInterfaceSupport
        val messageMode: ClientWindowUserInterfaceSupport.MessageDisplayType =
            windowUserInterfaceSupport.getMessageType(params)
        if (messageMode == ClientWindowUserInterfaceSupport.MessageDisplayType.Suppressed) {
            return
        }

        // The server's reported name is used as the title when configuration exists and carries
        // one; otherwise a localized fallback is used.
        val serverName = (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
            ?: LanguageServerMessageBundle.i18n(decryptString(-6824, 18892))

        withContext(Dispatchers.EDT) {
            windowUserInterfaceSupport.showMessage(project, serverName, params, messageMode)
        }
    }

    override suspend fun showMessageRequest(
        params: ShowMessageRequestParams,
    ): MessageActionItem? {
        // In unit-test mode no dialog is shown and null is returned, which tells the server that
        // no action was chosen.
        if (ApplicationManager.getApplication().isUnitTestMode) return null

        val serverName = (if (::configuration.isInitialized) configuration.serverInfo?.name else null)
            ?: LanguageServerMessageBundle.i18n(decryptString(-6826, -7595))

        return withContext(Dispatchers.EDT) {
            val actions = params.actions.orEmpty()
            // Buttons are labeled with the action titles, in order, and the first one is the
            // default. The returned button index is mapped back to the matching action; for
            // example, actions [A, B] with the second button pressed give index 1 and return B.
            Messages.showDialog(
                /* project = */ project,
                /* message = */ params.message,

                /* title = */ serverName,

                /* options = */ actions.map { it.title }.toTypedArray(),
                /* defaultOptionIndex = */ 0,

                /* icon = */ ClientWindowHost.iconFor(params.type),
            ).let {
            // getOrNull gives null for any index outside the action list, such as one for a closed
            // dialog, so that outcome returns no action instead of throwing.
            actions.getOrNull(it)
        }
        }
    }

    override suspend fun showDocument(params: ShowDocumentParams): ShowDocumentResult {
        return withContext(Dispatchers.EDT) {
            // A URI with no matching virtual file is answered with success false, and no editor is
            // opened.
            val file = VirtualFileManager.getInstance().findFileByUrl(params.uri)
                ?: return@withContext ShowDocumentResult(false)

            val start = params.selection?.start
            OpenFileDescriptor(project, file, start?.line ?: 0, start?.character ?: 0)
                .navigate(params.takeFocus == true)

            ShowDocumentResult(true)
        }
    }

    override suspend fun logMessage(params: MessageParams) {
    }

    override suspend fun getWorkspaceFolders(): List<WorkspaceFolder> =
        serverDescriptor.workspaceFolders.findWorkspaceFolders(project)
            .map { toWorkspaceFolder(it) }

    override suspend fun getConfigurationValues(
        params: ConfigurationParams,
    ): List<Any> {
        val clientConfiguration = serverDescriptor.clientConfiguration
        // Returns one value per requested item, in the same order, which lets the server match
        // each value to its item by position.
        return params.items.map { item: ConfigurationItem ->
            clientConfiguration.getConfigurationValue(item)
        }
    }

    override suspend fun createWorkDoneProgress(
        params: WorkDoneProgressCreateParams,
    ) {
        // Only checks that the client declared the feature. No progress state is created here;
        // that starts when a begin value arrives in notifyProgress.
        checkClientFeature(ClientFeatures.Window.workDoneProgressCreate)
    }

    override fun notifyProgress(params: ProgressParams) {
        // A Left value is a standard work-done progress value; a Right value is an arbitrary
        // payload handled by handleNotification.
        if (params.value.isLeft) {
            checkClientFeature(ClientFeatures.Window.workDoneProgressCreate)

            // requireNotNull throws IllegalArgumentException when the token is null, so a progress
            // value without a token is rejected instead of ignored.
            val token = requireNotNull(params.token) {
                decryptString(-6823, 5495)
            }
            when (val w = params.value.left) {
                is WorkDoneProgressBegin -> {
                    // A null cancellable flag is treated as not cancellable. The percentage is
                    // passed on unchanged and may be null.
                    progressManager.begin(
                        token,

                        w.title,
                        w.message,
                        w.cancellable ?: false,
                        w.percentage,
                    )
                }

                is WorkDoneProgressReport -> {
                    progressManager.report(
                        token,

                        w.message,
                        w.percentage,
                    )
                }

                is WorkDoneProgressEnd -> {
                    progressManager.end(
                        token,
                    )
                }

                else -> {}
            }
            // Returns here so a Left value is never also sent down the Right path below.
            return
        }

        // A value that is neither Left nor Right is ignored.
        if (!params.value.isRight) return

        val token = requireNotNull(params.token) {
            decryptString(-6828, -67)
        }
        handleNotification(token, params.value.right)
    }

    private fun handleNotification(
        token: Either<String, Int>,
        notification: Any?,
    ) {
        // Payloads go only to progress objects the server wrapper already knows under this token.
        // Unknown tokens are logged at debug level and dropped.
        val p: WrapperProgress? = serverWrapper.workDoneProgresses()[token]
        if (p == null) {
            // The debug check avoids building the message string when debug logging is off.
            if (LOG.isDebugEnabled) {
                LOG.debug(decryptString(-6825, -9260) + token)
            }
            return
        }

        // A notification without arguments
        if (notification == null || (notification is JsonArray && notification.isEmpty)) {
            LOG.debug(decryptString(-6822, -16686) + token)
            // Launched in the progress object's own scope, so notifyProgress returns without
            // waiting for the handler to run.
            p.scope().launch {
                p.progressNotification()
            }
            return
        }

        // The assert only runs when JVM assertions are enabled. The cast on the next line is what
        // enforces the JsonArray type at run time.
        assert(notification is JsonArray) { decryptString(-6835, 28060) }
        val arguments = notification as JsonArray
        p.scope().launch {
            p.progressNotification(arguments)
        }
    }

    override fun logTrace(params: LogTraceParams) {
    }

    // These refresh requests carry no URI, so listeners receive a null URI, not a single document.
    override suspend fun refreshSemanticTokens() {
        requestRefresh(EditorRefreshReason.SemanticTokens)
    }

    override suspend fun refreshCodeLenses() {
        requestRefresh(EditorRefreshReason.CodeLenses)
    }

    override suspend fun refreshInlayHints() {
        requestRefresh(EditorRefreshReason.InlayHints)
    }

    override suspend fun refreshInlayValues() {
        requestRefresh(EditorRefreshReason.InlayValues)
    }

    override suspend fun refreshWorkspaceDiagnostics() {
        requestRefresh(EditorRefreshReason.WorkspaceDiagnostics)
    }

    override suspend fun registerCapabilities(params: RegistrationParams) {
        // Each registration is stored first and then passed, with the configuration, to
        // registerWatchedFiles, which may act on the same registration.
        params.registrations.forEach {
            serverCapabilities.register(it)
            registerWatchedFiles(configuration, it)
        }
    }

    override suspend fun unregisterCapabilities(params: UnregistrationParams) {
        params.unregisterations.forEach {
            serverCapabilities.unregister(it)
        }
    }

    override fun noOp(@Suppress("unused") tbd: Any?) {
    }

    // Broadcasts a refresh on the project message bus; a null uri is passed through unchanged to
    // listeners.
    private fun requestRefresh(
        reason: EditorRefreshReason,
        uri: DocumentUri? = null,
    ) {
        // This assert only runs with assertions enabled; otherwise a missing configuration makes
        // the configuration read below throw UninitializedPropertyAccessException.
        assert(::configuration.isInitialized) { decryptString(-6830, -14193) }

        val listener = project.messageBus
            .syncPublisher(LanguageServerRefreshListener.TOPIC)
        // The synchronous publisher runs refreshRequested for every listener, then
        // afterRefreshRequested, all before this method returns.
        listener.refreshRequested(configuration, reason, uri)
        listener.afterRefreshRequested(configuration, reason, uri)
    }

    companion object {
        // Tables backing decryptString
        private val encryptedStrings: Array<String?> = run {
            // The table is built once, when the companion initializes. The loop cuts the data into
            // segments: the first is 16 characters long, and each following segment's length is
            // the char code just after the previous one. When the first data string is used up, a
            // second string is read in the same way with key 32, and the loop then stops.
            val strings = arrayOfNulls<String>(20)
            var count = 0
            var data = ""
            var dataLength = data.length
            var segmentLength = 16
            var index = -1
            var key = 16
            var lastPart = false
            while (true) {
                index++
                strings[count++] = decodeSegment(data.substring(index, minOf(index + segmentLength, dataLength)), key)
                index += segmentLength
                if (index < dataLength) {
                    segmentLength = data[index].code
                    continue
                }
                if (lastPart) break
                data = ""
                dataLength = data.length
                segmentLength = 16
                index = -1
                key = 32
                lastPart = true
            }
            strings
        }
        /**
         * A cache with the same 20 slots as the table, filled by decryptString the first time each
         * slot is asked for.
         */
        private val decryptedStrings = arrayOfNulls<String>(20)

        /**
         * Declared after both tables on purpose: companion properties initialize in order, and
         * this initializer already calls decryptString, which needs the tables to exist.
         */
        private val LOG: Logger = Logger.getInstance(decryptString(-6836, -17144))
        /**
         * Gives code elsewhere in the module read access to this class's logger.
         */
        internal val log: Logger get() = LOG

        /**
         * Each character is XORed with the key combined with a mask picked by its position mod 7,
         * so the mask pattern repeats every seven characters. For example, position 8 gives 8 % 7
         * = 1, mask 15, and with key 16 the character is XORed with 16 xor 15 = 31.
         */
        private fun decodeSegment(segment: String, key: Int): String {
            val chars = segment.toCharArray()
            for (pos in chars.indices) {
                val mask = when (pos % 7) {
                    0 -> 26
                    1 -> 15
                    2 -> 122
                    3 -> 90
                    4 -> 76
                    5 -> 73
                    else -> 20
                }
                chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
            }
            // The result is interned, so equal decoded segments share one String instance.
            return String(chars).intern()
        }

        private fun decryptString(id: Int, seed: Int): String {
            // The id is XORed with a fixed constant and cut to 16 bits to pick the slot. A result
            // outside 0..19 throws ArrayIndexOutOfBoundsException.
            val index = (id xor 0xffffe55f.toInt()) and 0xffff
            // Once a slot is cached its value is returned no matter what seed is passed later, so
            // a slot must always be read with the same seed.
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]?.toCharArray() ?: CharArray(0)
                if (chars.isEmpty()) return "" // a blank table has no entry
                // The low byte of the entry's first character goes through the substitution table,
                // and the result is subtracted from both halves of the seed.
                val tableKey = substitution(chars[0].code and 0xff)
                var evenKey = (seed and 0xff) - tableKey
                // Wraps a negative difference back into 0..255; for example, a seed byte of 10
                // minus a table key of 20 gives -10, then 246.
                if (evenKey < 0) {
                    evenKey += 256
                }
                // The second key comes from the seed's second-lowest byte, while evenKey uses the
                // lowest byte.
                var oddKey = ((seed and 0xffff) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (pos in chars.indices) {
                    // Even positions use one rolling key and odd positions the other. After each
                    // character its key is rotated right by 3 within 8 bits and XORed with the
                    // decoded character; for example, a key of 0x01 becomes 0x20 before that XOR.
                    if (pos % 2 == 0) {
                        chars[pos] = (chars[pos].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
                    } else {
                        chars[pos] = (chars[pos].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
                    }
                }
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        /**
         * Maps each input 0..254 to its own listed value and everything else to 96. Callers pass a
         * value masked to 0..255, so only 255 reaches the else branch.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 148
            1 -> 235
            2 -> 191
            3 -> 206
            4 -> 130
            5 -> 27
            6 -> 12
            7 -> 57
            8 -> 211
            9 -> 159
            10 -> 243
            11 -> 246
            12 -> 3
            13 -> 215
            14 -> 102
            15 -> 65
            16 -> 138
            17 -> 193
            18 -> 178
            19 -> 132
            20 -> 153
            21 -> 0
            22 -> 13
            23 -> 157
            24 -> 251
            25 -> 127
            26 -> 61
            27 -> 18
            28 -> 23
            29 -> 151
            30 -> 165
            31 -> 39
            32 -> 189
            33 -> 46
            34 -> 56
            35 -> 184
            36 -> 212
            37 -> 182
            38 -> 73
            39 -> 190
            40 -> 152
            41 -> 222
            42 -> 185
            43 -> 68
            44 -> 92
            45 -> 183
            46 -> 223
            47 -> 197
            48 -> 119
            49 -> 147
            50 -> 30
            51 -> 228
            52 -> 209
            53 -> 17
            54 -> 247
            55 -> 187
            56 -> 146
            57 -> 6
            58 -> 69
            59 -> 120
            60 -> 114
            61 -> 220
            62 -> 4
            63 -> 29
            64 -> 233
            65 -> 208
            66 -> 225
            67 -> 8
            68 -> 115
            69 -> 245
            70 -> 52
            71 -> 164
            72 -> 240
            73 -> 25
            74 -> 229
            75 -> 216
            76 -> 198
            77 -> 101
            78 -> 91
            79 -> 71
            80 -> 76
            81 -> 236
            82 -> 78
            83 -> 37
            84 -> 242
            85 -> 162
            86 -> 14
            87 -> 232
            88 -> 218
            89 -> 136
            90 -> 34
            91 -> 199
            92 -> 58
            93 -> 166
            94 -> 249
            95 -> 89
            96 -> 82
            97 -> 87
            98 -> 97
            99 -> 238
            100 -> 156
            101 -> 49
            102 -> 67
            103 -> 83
            104 -> 179
            105 -> 194
            106 -> 150
            107 -> 98
            108 -> 45
            109 -> 108
            110 -> 140
            111 -> 53
            112 -> 255
            113 -> 100
            114 -> 33
            115 -> 172
            116 -> 36
            117 -> 188
            118 -> 126
            119 -> 195
            120 -> 173
            121 -> 139
            122 -> 47
            123 -> 186
            124 -> 104
            125 -> 244
            126 -> 95
            127 -> 135
            128 -> 62
            129 -> 214
            130 -> 74
            131 -> 171
            132 -> 99
            133 -> 202
            134 -> 48
            135 -> 141
            136 -> 230
            137 -> 5
            138 -> 38
            139 -> 60
            140 -> 201
            141 -> 149
            142 -> 26
            143 -> 19
            144 -> 241
            145 -> 227
            146 -> 155
            147 -> 41
            148 -> 170
            149 -> 168
            150 -> 110
            151 -> 35
            152 -> 118
            153 -> 63
            154 -> 134
            155 -> 42
            156 -> 250
            157 -> 10
            158 -> 161
            159 -> 117
            160 -> 20
            161 -> 81
            162 -> 22
            163 -> 131
            164 -> 51
            165 -> 169
            166 -> 181
            167 -> 105
            168 -> 122
            169 -> 43
            170 -> 158
            171 -> 160
            172 -> 200
            173 -> 221
            174 -> 84
            175 -> 219
            176 -> 226
            177 -> 177
            178 -> 80
            179 -> 205
            180 -> 167
            181 -> 64
            182 -> 121
            183 -> 248
            184 -> 86
            185 -> 21
            186 -> 93
            187 -> 133
            188 -> 254
            189 -> 79
            190 -> 176
            191 -> 196
            192 -> 174
            193 -> 90
            194 -> 145
            195 -> 154
            196 -> 116
            197 -> 9
            198 -> 239
            199 -> 54
            200 -> 175
            201 -> 85
            202 -> 207
            203 -> 252
            204 -> 72
            205 -> 203
            206 -> 94
            207 -> 113
            208 -> 234
            209 -> 11
            210 -> 128
            211 -> 111
            212 -> 210
            213 -> 142
            214 -> 106
            215 -> 129
            216 -> 55
            217 -> 88
            218 -> 124
            219 -> 28
            220 -> 24
            221 -> 143
            222 -> 44
            223 -> 144
            224 -> 31
            225 -> 40
            226 -> 66
            227 -> 137
            228 -> 1
            229 -> 231
            230 -> 109
            231 -> 7
            232 -> 180
            233 -> 50
            234 -> 253
            235 -> 213
            236 -> 163
            237 -> 77
            238 -> 112
            239 -> 125
            240 -> 192
            241 -> 123
            242 -> 237
            243 -> 16
            244 -> 32
            245 -> 75
            246 -> 70
            247 -> 2
            248 -> 103
            249 -> 204
            250 -> 217
            251 -> 15
            252 -> 224
            253 -> 59
            254 -> 107
            else -> 96
        }
    }
}
