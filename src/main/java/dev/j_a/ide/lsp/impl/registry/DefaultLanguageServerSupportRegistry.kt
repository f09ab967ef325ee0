/*
 * Keeps the supports added at run time beside those declared on the extension point, and announces
 * each new one to every open project.
 */
package dev.j_a.ide.lsp.impl.registry

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import dev.j_a.ide.lsp.api.LanguageServerSupport
import java.util.concurrent.CopyOnWriteArrayList

/** The supports of plugin.xml (`dev.j_a.ide.lsp.languageServerSupport`) and those registered at run time. */
class DefaultLanguageServerSupportRegistry {
    /**
     * Copy-on-write, so registered can be read while register or a disposal changes the list.
     */
    private val added = CopyOnWriteArrayList<LanguageServerSupport>()

    /**
     * Extension point entries come first, then run-time ones in registration order. The collection
     * is built anew on each read.
     */
    val registered: Collection<LanguageServerSupport> get() = EP_NAME.extensionList + added

    fun register(support: LanguageServerSupport, parentDisposable: Disposable) {
        added += support
        // Disposing parentDisposable removes the support again, so its lifetime follows that
        // disposable.
        Disposer.register(parentDisposable) { added -= support }
        ApplicationManager.getApplication().executeOnPooledThread {
            // Runs on a pooled thread so register returns at once. Each open project's message bus
            // gets openFilesWith for the new support.
            ProjectManager.getInstance().openProjects.forEach { it.messageBus.syncPublisher(RefreshTopics.instance.topic).openFilesWith(support) }
        }
    }

    companion object {
        val EP_NAME: ExtensionPointName<LanguageServerSupport> = ExtensionPointName.create("dev.j_a.ide.lsp.languageServerSupport")

        @JvmStatic
        fun getInstance(): DefaultLanguageServerSupportRegistry = service()
    }
}
