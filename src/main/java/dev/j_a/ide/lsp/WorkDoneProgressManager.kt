/*
 * Tracks a server's work done progresses by token and shows each one as an IDE background task.
 * begin starts and stores a task, report updates its text and fraction, and end removes it. Each
 * task thread polls every 50 ms and finishes once its token no longer maps to it, so removing the
 * entry is what ends the task. A user cancel seen while polling goes to cancel.
 */
package dev.j_a.ide.lsp

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.ConcurrentHashMap

/** The work done progresses of one server (`window/workDoneProgress/create`, `$/progress`), each shown as a background task. */
class WorkDoneProgressManager(
    private val project: Project,
    private val cancelRequest: (Either<String, Int>) -> Unit,
) {
    private inner class Progress(
        val token: Either<String, Int>,
        title: String,
        val cancellable: Boolean,
        @Volatile var message: String?,
        @Volatile var percentage: Int?,
    ) : Task.Backgroundable(project, title, cancellable) {
        @Volatile var indicator: ProgressIndicator? = null

        /**
         * The fraction is percentage / 100, so 42 gives 0.42. Nothing shows until run has set
         * indicator.
         */
        @Synchronized fun show() = indicator?.let { i -> i.text = message; percentage?.let { i.fraction = it / 100.0 } }

        override fun run(indicator: ProgressIndicator) {
            this.indicator = indicator
            show()
            // The identity check means a later begin with the same token replaces the entry and
            // ends this task.
            while (progresses[token] === this) if (indicator.isCanceled) return cancel(token) else Thread.sleep(50)
        }
    }

    private val progresses = ConcurrentHashMap<Either<String, Int>, Progress>()

    fun begin(token: Either<String, Int>, title: String, message: String?, cancellable: Boolean, percentage: Int?) =
        ProgressManager.getInstance().run(Progress(token, title, cancellable, message, percentage).also { progresses[token] = it })

    fun report(token: Either<String, Int>, message: String?, percentage: Int?) {
        val current = progresses[token] ?: return
        // A null message or percentage keeps its last value.
        current.message = message ?: current.message
        current.percentage = percentage ?: current.percentage
        current.show()
    }

    fun end(token: Either<String, Int>) { progresses -= token }

    /** The user cancelled the progress of [token]: the server is told if it may be cancelled. */
    fun cancel(token: Either<String, Int>) {
        // For a non-cancellable or unknown token, the entry stays and the server is not told.
        if (progresses[token]?.cancellable != true) return
        end(token)
        cancelRequest(token)
    }

    /**
     * Clearing the map ends every polling task.
     */
    fun dispose() = progresses.clear()
}
