package dev.ide.lsp.impl

import com.google.gson.JsonArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/** The progress of a client-created token: the partial results of `$/progress` go to [channel] in order. */
internal class WrapperProgress(private val scope: CoroutineScope) {
    val channel = Channel<JsonArray>(Channel.UNLIMITED)

    fun scope() = scope

    suspend fun progressNotification() {}

    suspend fun progressNotification(arguments: JsonArray) = channel.send(arguments)
}
