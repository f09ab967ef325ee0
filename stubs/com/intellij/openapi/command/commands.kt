// Stand-in for the IntelliJ Platform: commands (undoable groups of write actions) and their listeners.
package com.intellij.openapi.command

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommandEvent(
    val project: Project?,
    val commandName: String?,
    val document: Document?,
    val command: Runnable? = null,
)

interface CommandListener {
    fun commandFinished(event: CommandEvent) {}

    companion object {
        @JvmField
        val TOPIC: Topic<CommandListener> = Topic("command events", CommandListener::class.java)
    }
}

class CommandProcessor private constructor() {
    /** Runs [command] on the event thread, telling the [CommandListener]s; [document] is the one it edits, if any. */
    fun executeCommand(project: Project?, command: Runnable, name: String?, @Suppress("UNUSED_PARAMETER") groupId: Any?, document: Document?) {
        val app = ApplicationManager.getApplication()
        app.invokeAndWait {
            val event = CommandEvent(project, name, document, command)
            val publisher = app.messageBus.syncPublisher(CommandListener.TOPIC)
            try {
                command.run()
            } finally {
                publisher.commandFinished(event)
            }
        }
    }

    companion object {
        private val instance = CommandProcessor()

        @JvmStatic
        fun getInstance(): CommandProcessor = instance
    }
}

/** Runs [action] as a write action inside a command named [commandName], on the event thread. */
suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T =
    withContext(Dispatchers.EDT) {
        var result: Result<T>? = null
        CommandProcessor.getInstance().executeCommand(project, {
            result = runCatching { Application.writeActionBlocking(action) }
        }, commandName, null, null)
        result!!.getOrThrow()
    }
