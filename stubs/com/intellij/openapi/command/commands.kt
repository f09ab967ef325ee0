// Stand-in for the IntelliJ Platform: commands (undoable groups of write actions) and their listeners.
package com.intellij.openapi.command

import com.intellij.openapi.application.*
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import kotlinx.coroutines.*

class CommandEvent(val document: Document?)

interface CommandListener {
    fun commandFinished(event: CommandEvent) {}

    companion object {
        @JvmField val TOPIC = Topic("command events", CommandListener::class.java)
    }
}

object CommandProcessor {
    @JvmStatic fun getInstance() = this

    /**
     * Runs the command on the EDT from any thread and records no undo; the platform expects the
     * caller to be on the EDT already.
     */
    fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?, document: Document?) {
        val app = ApplicationManager.getApplication()
        app.invokeAndWait {
            try { command.run() } finally { app.messageBus.syncPublisher(CommandListener.TOPIC).commandFinished(CommandEvent(document)) }
        }
    }
}

suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T = withContext(Dispatchers.EDT) {
    var result: Result<T>? = null
    CommandProcessor.getInstance().executeCommand(project, { result = runCatching { runWriteAction(action) } }, commandName, null, null)
    result!!.getOrThrow()
}
