package dev.ide.lsp.impl

import com.intellij.openapi.diagnostic.Logger

/** The logger of the client's document and editor listeners. */
object LogHolder {
    @JvmStatic
    val logger: Logger = Logger.getInstance(LogHolder::class.java)
}
