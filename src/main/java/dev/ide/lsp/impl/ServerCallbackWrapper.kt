package dev.ide.lsp.impl

/** Hands the server's answer to a request on to [block], while the [session] still runs. */
internal class ServerCallbackWrapper(
    private val block: (Any?) -> Any?,
    private val session: LanguageServerSession,
) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? = if (session.isRunning) block(result) else null
}

/** Hands a value that the server sent without being asked for (a notification's params) to [block]. */
internal class ServerNotificationWrapper(
    private val block: (Any?) -> Any?,
    private val session: LanguageServerSession,
) : (Any?) -> Any? {
    override fun invoke(params: Any?): Any? {
        if (!session.isRunning) return null
        block(params)
        return null
    }
}
