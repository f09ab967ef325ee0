// Stand-in for the IntelliJ Platform: the kind of a usage, by which the usage view groups usages.
package com.intellij.usages.impl.rules

class UsageType(private val name: String) {
    override fun toString(): String = name
}
