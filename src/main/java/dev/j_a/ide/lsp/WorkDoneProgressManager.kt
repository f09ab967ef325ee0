package dev.j_a.ide.lsp

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.ConcurrentHashMap

/** The work done progresses of one server (`window/workDoneProgress/create`, `$/progress`): listeners of [TOPIC] see every change. */
class WorkDoneProgressManager(
    private val project: Project,
    private val cancelRequest: (Either<String, Int>) -> Unit,
) {
    enum class State { Created, Running, Ended, Cancelled }

    data class Progress(
        val token: Either<String, Int>,
        val state: State,
        val title: String? = null,
        val message: String? = null,
        val cancellable: Boolean = false,
        val percentage: Int? = null,
    )

    fun interface Listener {
        fun progressChanged(project: Project, progress: Progress)
    }

    private val progresses = ConcurrentHashMap<Either<String, Int>, Progress>()

    fun create(token: Either<String, Int>) = update(Progress(token, State.Created))

    fun begin(token: Either<String, Int>, title: String, message: String?, cancellable: Boolean, percentage: Int?) =
        update(Progress(token, State.Running, title, message, cancellable, percentage))

    fun report(token: Either<String, Int>, message: String?, cancellable: Boolean, percentage: Int?) {
        val current = progresses[token] ?: Progress(token, State.Running)
        update(current.copy(state = State.Running, message = message ?: current.message, cancellable = cancellable,
            percentage = percentage ?: current.percentage))
    }

    fun end(token: Either<String, Int>, message: String?) {
        val current = progresses[token] ?: Progress(token, State.Running)
        update(current.copy(state = State.Ended, message = message ?: current.message))
    }

    /** The user cancelled the progress of [token]: the server is told if it may be cancelled. */
    fun cancel(token: Either<String, Int>) {
        val current = progresses[token] ?: return
        if (!current.cancellable) return
        update(current.copy(state = State.Cancelled))
        cancelRequest(token)
    }

    fun dispose() = progresses.values.toList().forEach { update(it.copy(state = State.Ended)) }

    private fun update(progress: Progress) {
        if (progress.state == State.Ended || progress.state == State.Cancelled) progresses.remove(progress.token)
        else progresses[progress.token] = progress
        if (!project.isDisposed) project.messageBus.syncPublisher(TOPIC).progressChanged(project, progress)
    }

    companion object {
        @JvmField
        val TOPIC: Topic<Listener> = Topic.create("language server work done progress", Listener::class.java)
    }
}
