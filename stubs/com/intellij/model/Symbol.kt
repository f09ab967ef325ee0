// Stand-in for the IntelliJ Platform: symbols (what references resolve to) and references to them.
package com.intellij.model

interface Symbol
