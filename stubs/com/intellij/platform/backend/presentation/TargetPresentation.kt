// Stand-in for the IntelliJ Platform: how a target is presented (its text).
package com.intellij.platform.backend.presentation

class TargetPresentation private constructor(val presentableText: String) {
    class Builder internal constructor(private val presentableText: String) {
        fun presentation(): TargetPresentation = TargetPresentation(presentableText)
    }

    companion object {
        @JvmStatic
        fun builder(presentableText: String): Builder = Builder(presentableText)
    }
}
