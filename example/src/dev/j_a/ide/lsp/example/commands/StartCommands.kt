package dev.j_a.ide.lsp.example.commands

import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.example.Command

/** `start`: each server started for the file, with the name and capabilities of its `initialize` answer. */
internal val startCommands: Map<String, Command> = mapOf(
    "start" to { context ->
        if (context.servers.isEmpty()) println("no server started for ${context.file.name}")
        val gson = LanguageServerGson.defaultGson.newBuilder().setPrettyPrinting().disableHtmlEscaping().create()
        for (server in context.servers) {
            val info = server.serverInfo?.let { " (" + listOfNotNull(it.name, it.version).joinToString(" ") + ")" } ?: ""
            println("server: ${server.descriptor.presentableName}$info")
            println("position encoding: ${server.positionEncoding.id}")
            println("capabilities: " + gson.toJson(server.serverCapabilities.capabilities))
        }
    },
)
