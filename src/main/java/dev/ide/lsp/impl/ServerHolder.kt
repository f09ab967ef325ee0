package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import org.eclipse.lsp4j.services.LanguageServer

/** A server known to the manager by its descriptor. */
internal open class ServerDescriptorHolder(val descriptor: LanguageServerDescriptor<*>)

/**
 * A server of a project: [requestId] names the latest start asked for (an older start that is still running
 * gives up), [configuration] is set once the server answered `initialize`.
 */
internal class ServerHolder<S : LanguageServer>(descriptor: LanguageServerDescriptor<*>) : ServerDescriptorHolder(descriptor) {
    @Volatile
    var requestId: Int = 0

    @Volatile
    var configuration: LanguageServerConfigurationImpl? = null
}
