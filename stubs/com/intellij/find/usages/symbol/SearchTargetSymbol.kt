// Stand-in for the IntelliJ Platform: a symbol whose usages are searched through its search target.
package com.intellij.find.usages.symbol

import com.intellij.find.usages.api.SearchTarget
import com.intellij.model.Symbol

interface SearchTargetSymbol : Symbol {
    val searchTarget: SearchTarget
}
