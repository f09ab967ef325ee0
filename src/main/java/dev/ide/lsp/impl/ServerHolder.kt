package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.descriptor.LanguageServerDescriptor
import org.eclipse.lsp4j.services.LanguageServer

internal open class ServerDescriptorHolder(val descriptor: LanguageServerDescriptor<*>)

/** [requestId] names the latest start asked for; [configuration] is set once the server answered `initialize`. */
internal class ServerHolder<S : LanguageServer>(descriptor: LanguageServerDescriptor<*>) : ServerDescriptorHolder(descriptor) {
    @Volatile
    var requestId = 0
    @Volatile
    var configuration: LanguageServerConfigurationImpl? = null
}
