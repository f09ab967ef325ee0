// Stand-in for the IntelliJ Platform: what the usage view shows as the searched target.
package com.intellij.usages

import com.intellij.pom.Navigatable

interface UsageTarget : Navigatable {
    val name: String?
}
