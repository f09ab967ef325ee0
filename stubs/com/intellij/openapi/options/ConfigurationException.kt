// Stand-in for the IntelliJ Platform: a settings/dialog input that cannot be applied.
package com.intellij.openapi.options

open class ConfigurationException(message: String?) : Exception(message) {
    fun withHtmlMessage() = this
}
