package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.jsonrpc.messages.Either
import java.util.concurrent.atomic.AtomicInteger

/** Hands out the work done tokens that the client creates for its own requests (1, 2, 3, ...). */
class IntWorkDoneSequence {
    private val last = AtomicInteger()

    fun next(): Either<String, Int> = Either.forRight(last.incrementAndGet())
}
