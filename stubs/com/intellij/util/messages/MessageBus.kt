// Stand-in for the IntelliJ Platform: the message bus (topics, publishers, subscriber connections).
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import java.lang.reflect.*
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>, val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN) {
    enum class BroadcastDirection { TO_CHILDREN, TO_DIRECT_CHILDREN }

    companion object {
        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>, direction: BroadcastDirection = BroadcastDirection.TO_CHILDREN) =
            Topic(displayName, listenerClass, direction)
    }
}

class MessageBus(private val parent: MessageBus? = null) {
    internal val subscribers = CopyOnWriteArrayList<Pair<Any, Any>>()
    private val children = CopyOnWriteArrayList<MessageBus>()

    init { parent?.children?.add(this) }

    @Suppress("UNCHECKED_CAST")
    fun <L : Any> syncPublisher(topic: Topic<L>): L = Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
        if (method.declaringClass == Any::class.java) method.invoke(topic, *(args ?: emptyArray())) else {
            for (listener in receivers(topic, 0)) {
                // Here the first listener that throws stops delivery, whereas the IntelliJ
                // Platform calls the remaining listeners before rethrowing.
                try { method.invoke(listener, *(args ?: emptyArray())) } catch (e: InvocationTargetException) { throw e.targetException }
            }
            null
        }
    } as L

    private fun receivers(topic: Topic<*>, depth: Int): List<Any> =
        subscribers.filter { (key, _) -> key === topic || key == topic.listenerClass.name }.map { it.second } +
            if (depth == 0 || topic.broadcastDirection == Topic.BroadcastDirection.TO_CHILDREN) children.flatMap { it.receivers(topic, depth + 1) } else emptyList()

    fun subscribeDeclared(listenerClassName: String, handler: Any) = subscribers.add(listenerClassName to handler)

    fun connect(): MessageBusConnection = MessageBusConnection(this)

    fun dispose() {
        subscribers.clear()
        parent?.children?.remove(this)
    }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
    private val mine = CopyOnWriteArrayList<Pair<Any, Any>>()

    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
        (topic to handler).let { mine.add(it); bus.subscribers.add(it) }
    }

    override fun dispose() { bus.subscribers.removeAll(mine.toSet()) }
}
