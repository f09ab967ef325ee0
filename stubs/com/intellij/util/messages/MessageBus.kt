// Stand-in for the IntelliJ Platform: the message bus (topics, publishers, subscriber connections).
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any> @JvmOverloads constructor(
    val displayName: String,
    val listenerClass: Class<L>,
    val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN,
) {
    constructor(listenerClass: Class<L>, broadcastDirection: BroadcastDirection) :
        this(listenerClass.name, listenerClass, broadcastDirection)

    enum class BroadcastDirection { TO_CHILDREN, TO_DIRECT_CHILDREN, NONE, TO_PARENT }

    override fun toString(): String = "Topic($displayName)"

    companion object {
        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)

        @JvmStatic
        fun <L : Any> create(displayName: String, listenerClass: Class<L>, direction: BroadcastDirection): Topic<L> =
            Topic(displayName, listenerClass, direction)
    }
}

/** Delivers each call on a publisher to every subscriber of its topic, here and (by the topic's direction) on the children. */
class MessageBus(private val parent: MessageBus? = null) {
    private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
    /** Listeners from plugin.xml: they hear every topic whose listener class has this name. */
    private val declaredListeners = CopyOnWriteArrayList<Pair<String, Any>>()
    private val children = CopyOnWriteArrayList<MessageBus>()
    var isDisposed = false
        private set

    init {
        parent?.children?.add(this)
    }

    fun <L : Any> syncPublisher(topic: Topic<L>): L {
        val handler = InvocationHandler { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "Publisher(${topic.displayName})"
                }
                else -> {
                    for (listener in receivers(topic)) {
                        try {
                            method.invoke(listener, *(args ?: emptyArray()))
                        } catch (e: InvocationTargetException) {
                            throw e.targetException
                        }
                    }
                    null
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass), handler) as L
    }

    private fun receivers(topic: Topic<*>): List<Any> {
        val result = mutableListOf<Any>()
        fun collect(bus: MessageBus, depth: Int) {
            if (bus.isDisposed) return
            bus.own(topic, result)
            val down = when (topic.broadcastDirection) {
                Topic.BroadcastDirection.TO_CHILDREN -> true
                Topic.BroadcastDirection.TO_DIRECT_CHILDREN -> depth == 0
                else -> false
            }
            if (down) bus.children.forEach { collect(it, depth + 1) }
        }
        collect(this, 0)
        return result
    }

    private fun own(topic: Topic<*>, result: MutableList<Any>) {
        subscribers.forEach { (t, l) -> if (t === topic) result.add(l) }
        declaredListeners.forEach { (name, l) -> if (name == topic.listenerClass.name) result.add(l) }
    }

    /** Subscribes [handler] to every topic whose listener class is named [listenerClassName] (plugin.xml `topic=`). */
    fun subscribeDeclared(listenerClassName: String, handler: Any) {
        declaredListeners.add(listenerClassName to handler)
    }

    fun connect(): MessageBusConnection = MessageBusConnection(this)

    fun connect(parentDisposable: Disposable): MessageBusConnection =
        MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

    internal fun add(topic: Topic<*>, handler: Any) = subscribers.add(topic to handler)
    internal fun removeAll(handlers: Collection<Pair<Topic<*>, Any>>) = subscribers.removeAll(handlers.toSet())

    fun dispose() {
        isDisposed = true
        subscribers.clear()
        declaredListeners.clear()
        parent?.children?.remove(this)
    }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
    private val mine = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
        val entry: Pair<Topic<*>, Any> = topic to handler
        mine.add(entry)
        bus.add(topic, handler)
    }

    fun disconnect() = dispose()

    override fun dispose() {
        bus.removeAll(mine)
        mine.clear()
    }
}
