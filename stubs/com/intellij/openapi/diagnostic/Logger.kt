// Stand-in for the IntelliJ Platform: the logger (warnings and errors go to stderr, debug is off).
package com.intellij.openapi.diagnostic

open class Logger(private val category: String) {
    open val isDebugEnabled: Boolean get() = debugEnabled

    fun debug(message: String?) { if (isDebugEnabled) print("DEBUG", message, null) }
    fun debug(message: String?, t: Throwable?) { if (isDebugEnabled) print("DEBUG", message, t) }
    fun info(message: String?) { if (isDebugEnabled) print("INFO", message, null) }
    fun warn(message: String?) = print("WARN", message, null)
    fun warn(message: String?, t: Throwable?) = print("WARN", message, t)
    fun warn(t: Throwable) = print("WARN", null, t)
    fun error(message: String?) = print("ERROR", message, null)
    fun error(message: String?, t: Throwable?) = print("ERROR", message, t)

    private fun print(level: String, message: String?, t: Throwable?) {
        System.err.println("$level [$category] ${message ?: t?.toString().orEmpty()}")
        if (t != null && message != null) System.err.println("  $t")
    }

    companion object {
        /** Debug output is on when the system property `idea.log.debug` is `true`. */
        @JvmStatic
        val debugEnabled: Boolean = System.getProperty("idea.log.debug") == "true"

        @JvmStatic
        fun getInstance(category: String): Logger = Logger(category)

        @JvmStatic
        fun getInstance(cls: Class<*>): Logger = Logger("#" + cls.name)
    }
}
