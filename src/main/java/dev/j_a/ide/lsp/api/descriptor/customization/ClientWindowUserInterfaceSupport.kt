package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.project.Project
import dev.ide.lsp.impl.ClientWindowHost
import dev.ide.lsp.impl.ShowMessageCoroutine
import kotlinx.coroutines.coroutineScope
import org.eclipse.lsp4j.MessageParams
import org.eclipse.lsp4j.MessageType

/** How `window/showMessage` reaches the user: errors as dialogs, warnings and infos as notifications, logs not at all. */
open class ClientWindowUserInterfaceSupport {
    enum class MessageDisplayType { Suppressed, Notification, Dialog }

    enum class LanguageServerMessageGroupType(val groupId: String) {
        ShowMessage("Language Server Messages"),
        RenameError("Language Server Rename"),
    }

    open fun getMessageType(params: MessageParams): MessageDisplayType = when (params.type) {
        MessageType.Error -> MessageDisplayType.Dialog
        MessageType.Warning, MessageType.Info -> MessageDisplayType.Notification
        else -> MessageDisplayType.Suppressed
    }

    open fun getMessageGroup(type: LanguageServerMessageGroupType): NotificationGroup =
        NotificationGroupManager.getInstance().getNotificationGroup(type.groupId)

    open suspend fun showMessage(project: Project, serverName: String, params: MessageParams, mode: MessageDisplayType) {
        coroutineScope { ShowMessageCoroutine(params, mode, this@ClientWindowUserInterfaceSupport, serverName, ClientWindowHost(project))(this) }
    }
}
