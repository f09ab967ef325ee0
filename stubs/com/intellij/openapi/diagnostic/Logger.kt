// Stand-in for the IntelliJ Platform: the logger (warnings and errors go to stderr; debug and info when `idea.log.debug` is true).
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
    val isDebugEnabled: Boolean get() = System.getProperty("idea.log.debug") == "true"

    fun debug(message: String?) { if (isDebugEnabled) print("DEBUG", message, null) }
    fun info(message: String?) { if (isDebugEnabled) print("INFO", message, null) }
    @JvmOverloads fun warn(message: String?, t: Throwable? = null) = print("WARN", message, t)
    @JvmOverloads fun error(message: String?, t: Throwable? = null) = print("ERROR", message, t)

    private fun print(level: String, message: String?, t: Throwable?) = System.err.println("$level [$category] $message${t?.let { "\n  $it" }.orEmpty()}")

    companion object {
        @JvmStatic fun getInstance(category: String): Logger = Logger(category)
        @JvmStatic fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
    }
}
