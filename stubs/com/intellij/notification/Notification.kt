// Stand-in for the IntelliJ Platform: notifications (published on the bus and printed to stderr).
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    fun notify(project: Project?) {
        // Prints every notification to stderr first; the platform only shows it in its UI and
        // event log.
        System.err.println("[notification ${type.name.lowercase()}] $title: $content")
        (project?.takeUnless { it.isDisposed }?.messageBus ?: ApplicationManager.getApplication().messageBus).syncPublisher(Notifications.TOPIC).notify(this)
    }
}

fun interface Notifications {
    fun notify(notification: Notification)

    companion object {
        @JvmField val TOPIC = Topic("Notifications", Notifications::class.java)
    }
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType) = Notification(displayId, title, content, type)
}

object NotificationGroupManager {
    @JvmStatic fun getInstance() = this
    fun getNotificationGroup(groupId: String) = NotificationGroup(groupId)
}
