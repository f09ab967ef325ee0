/*
 * Holds one shared platform Logger, reachable from Java as a static.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.diagnostic.Logger

object LogHolder {
    @JvmStatic
    val logger: Logger = Logger.getInstance(LogHolder::class.java)
}
