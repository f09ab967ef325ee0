// Stand-in for the IntelliJ Platform: declarative inlay hints (providers fill a sink with trees of text).
package com.intellij.codeInsight.hints.declarative

import com.intellij.ide.plugins.PluginXmlLoader
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap

interface InlayHintsProvider {
    fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector?
}

sealed interface InlayHintsCollector

interface OwnBypassCollector : InlayHintsCollector {
    fun collectHintsForFile(file: PsiFile, sink: InlayTreeSink)
}

sealed interface InlayPosition

data class InlineInlayPosition(val offset: Int, val relatedToPrevious: Boolean) : InlayPosition

sealed interface InlayActionPayload

data class StringInlayActionPayload(val text: String) : InlayActionPayload

data class InlayActionData(val payload: InlayActionPayload, val handlerId: String)

interface PresentationTreeBuilder {
    fun list(builder: PresentationTreeBuilder.() -> Unit)
    fun text(text: String, actionData: InlayActionData? = null)
}

interface InlayTreeSink {
    fun addPresentation(position: InlayPosition, tooltip: String?, hasBackground: Boolean, builder: PresentationTreeBuilder.() -> Unit)
}

class InlayTreeSinkImpl : InlayTreeSink {
    data class Text(val text: String, val actionData: InlayActionData?)
    data class Hint(val position: InlayPosition, val texts: List<Text>) {
        val text: String get() = texts.joinToString("") { it.text }
    }

    val hints = mutableListOf<Hint>()

    /**
     * Tooltip and hasBackground are dropped here; the platform keeps them with the hint.
     */
    override fun addPresentation(position: InlayPosition, tooltip: String?, hasBackground: Boolean, builder: PresentationTreeBuilder.() -> Unit) {
        val texts = mutableListOf<Text>()
        object : PresentationTreeBuilder {
            // Nested lists are flattened into one run of texts, while the platform keeps them as
            // nodes of a tree.
            override fun list(builder: PresentationTreeBuilder.() -> Unit) = builder()
            override fun text(text: String, actionData: InlayActionData?) { texts += Text(text, actionData) }
        }.builder()
        hints += Hint(position, texts)
    }
}

interface InlayActionHandler {
    fun handleClick(editor: Editor, payload: InlayActionPayload)

    companion object {
        private val EP_NAME = ExtensionPointName<InlayActionHandler>("com.intellij.codeInsight.inlayActionHandler")

        @JvmStatic
        fun getActionHandler(handlerId: String): InlayActionHandler? {
            val className = PluginXmlLoader.entries(EP_NAME.name)
                .firstOrNull { it.attributes["handlerId"] == handlerId }?.implementationClass ?: return null
            return EP_NAME.extensionList.firstOrNull { it.javaClass.name == className }
        }
    }
}

object DeclarativeInlayHintsSettings {
    private val enabled = ConcurrentHashMap<String, Boolean>()

    /**
     * Held only in memory, unlike the platform's settings, which persist; an unset provider gives
     * null.
     */
    fun isProviderEnabled(providerId: String): Boolean? = enabled[providerId]

    fun setProviderEnabled(providerId: String, isEnabled: Boolean) { enabled[providerId] = isEnabled }

    @JvmStatic
    fun getInstance(): DeclarativeInlayHintsSettings = this
}
