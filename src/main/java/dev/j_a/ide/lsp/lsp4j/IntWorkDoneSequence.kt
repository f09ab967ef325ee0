/*
 * Hands out integer work-done tokens 1, 2, 3 and so on, unique within an instance even across
 * threads.
 */
package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.atomic.AtomicInteger

class IntWorkDoneSequence {
    private val last = AtomicInteger()

    fun next(): Either<String, Int> = Either.forRight(last.incrementAndGet())
}
