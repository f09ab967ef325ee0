/*
 * Shows a language server's window message in one of two ways, chosen by the display mode: as a
 * notification posted to the host project through the support's show-message group, or as a modal
 * dialog with the message text, title and an icon derived from the message type.
 */
package dev.ide.lsp.impl

import com.intellij.notification.NotificationType
import com.intellij.openapi.ui.Messages
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport.LanguageServerMessageGroupType
import dev.j_a.ide.lsp.api.descriptor.customization.ClientWindowUserInterfaceSupport.MessageDisplayType
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType

/** Shows a server message either as a notification or as a modal dialog. */
internal class ShowMessageCoroutine(
    private val params: MessageParams,
    private val mode: MessageDisplayType,
    private val support: ClientWindowUserInterfaceSupport,
    private val title: String,
    private val host: ClientWindowHost,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        val icon = ClientWindowHost.iconFor(params.type)
        // Only the Notification mode takes this branch; any other mode falls through to the
        // dialog.
        if (mode == MessageDisplayType.Notification) {
            support.getMessageGroup(LanguageServerMessageGroupType.ShowMessage)
                .createNotification(title, params.message, params.type.notificationType())
                .notify(host.project)
            // Returning here keeps a notified message from also opening the dialog.
            return
        }

        Messages.showMessageDialog(host.project, params.message, title, icon)
    }

    /**
     * The receiver is nullable, so a missing type, like Info or Log, maps to INFORMATION.
     */
    private fun MessageType?.notificationType(): NotificationType =
        when (this) {
            MessageType.Error -> NotificationType.ERROR
            MessageType.Warning -> NotificationType.WARNING
            else -> NotificationType.INFORMATION
        }
}
