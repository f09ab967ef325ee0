/*
 * Prints, for each server started for the current file, its descriptor name, the server's own
 * reported name and version, its position encoding and its capabilities as JSON.
 */
package dev.j_a.ide.lsp.example.commands

import dev.j_a.ide.lsp.api.json.LanguageServerGson
import dev.j_a.ide.lsp.example.*

/** `start`: each server started for the file, with its `initialize` answer. */
internal val startCommands: Map<String, Command> = mapOf(
    "start" to command {
        if (servers.isEmpty()) println("no server started for ${file.name}")
        // Copies the servers' Gson with pretty printing and without HTML escaping, so characters
        // such as < and = print as they are.
        val gson = LanguageServerGson.defaultGson.newBuilder().setPrettyPrinting().disableHtmlEscaping().create()
        for (server in servers) {
            // Prints no parentheses when serverInfo is null, and leaves out whichever of name or
            // version is null.
            println("server: ${server.descriptor.presentableName}" + (server.serverInfo?.let { " (" + listOfNotNull(it.name, it.version).joinToString(" ") + ")" } ?: ""))
            println("position encoding: ${server.positionEncoding.id}")
            println("capabilities: " + gson.toJson(server.serverCapabilities.capabilities))
        }
    },
)
