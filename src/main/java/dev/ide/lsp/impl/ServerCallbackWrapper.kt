/*
 * Wrappers that drop server callbacks once the session stops. The callback wrapper then returns
 * null, and the notification wrapper always returns null.
 */
package dev.ide.lsp.impl

internal class ServerCallbackWrapper(private val block: (Any?) -> Any?, private val session: LanguageServerSession) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? = if (session.isRunning) block(result) else null
}

internal class ServerNotificationWrapper(private val block: (Any?) -> Any?, private val session: LanguageServerSession) : (Any?) -> Any? {
    override fun invoke(params: Any?): Any? {
        if (session.isRunning) block(params)
        return null
    }
}
