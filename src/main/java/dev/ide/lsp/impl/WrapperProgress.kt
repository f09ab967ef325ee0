package dev.ide.lsp.impl

import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * The progress of a token that the client created for one of its requests: the partial results that the server
 * sends with `$/progress` for the token go to [channel], in the order they came, until the request ends.
 */
internal class WrapperProgress(private val scope: CoroutineScope) {
    val channel = Channel<JsonArray>(Channel.UNLIMITED)

    fun scope(): CoroutineScope = scope

    /** A notification without a partial result: nothing to hand on. */
    suspend fun progressNotification() {}

    suspend fun progressNotification(arguments: JsonArray) {
        channel.send(arguments)
    }
}
