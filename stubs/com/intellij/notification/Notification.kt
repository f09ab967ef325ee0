// Stand-in for the IntelliJ Platform: notifications (published on the bus and printed to stderr).
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

enum class NotificationType { IDE_UPDATE, INFORMATION, WARNING, ERROR }

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    /** Tells [Notifications] subscribers on the project's bus (or the application's) and prints the notification. */
    fun notify(project: Project?) {
        System.err.println("[notification ${type.name.lowercase()}] $title: $content")
        val bus = project?.takeUnless { it.isDisposed }?.messageBus ?: ApplicationManager.getApplication().messageBus
        bus.syncPublisher(Notifications.TOPIC).notify(this)
    }

    override fun toString(): String = "Notification($type, $title: $content)"
}

fun interface Notifications {
    fun notify(notification: Notification)

    companion object {
        @JvmField
        val TOPIC: Topic<Notifications> = Topic("Notifications", Notifications::class.java)
    }
}

class NotificationGroup(val displayId: String) {
    fun createNotification(title: String, content: String, type: NotificationType): Notification =
        Notification(displayId, title, content, type)
}

class NotificationGroupManager private constructor() {
    private val groups = ConcurrentHashMap<String, NotificationGroup>()

    fun getNotificationGroup(groupId: String): NotificationGroup = groups.computeIfAbsent(groupId) { NotificationGroup(it) }

    companion object {
        private val instance = NotificationGroupManager()

        @JvmStatic
        fun getInstance(): NotificationGroupManager = instance
    }
}
