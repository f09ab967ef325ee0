// Stand-in for the IntelliJ Platform: lazy searches (queries) and the executors that answer them.
package com.intellij.util

interface Query<T> {
    fun forEach(consumer: Processor<in T>): Boolean
    fun findAll(): Collection<T> = mutableListOf<T>().also { all -> forEach(Processor { all.add(it) }) }
}

abstract class AbstractQuery<T> : Query<T> {
    protected abstract fun processResults(consumer: Processor<in T>): Boolean
    override fun forEach(consumer: Processor<in T>): Boolean = processResults(consumer)
}

fun interface QueryExecutor<Result, Param> {
    fun execute(queryParameters: Param, consumer: Processor<in Result>): Boolean
}
