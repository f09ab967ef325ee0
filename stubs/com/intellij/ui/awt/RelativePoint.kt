// Stand-in for the IntelliJ Platform: a point on screen (thin holder).
package com.intellij.ui.awt

class RelativePoint
