package dev.ide.lsp.features.completion

import com.intellij.codeInsight.template.impl.Variable

/**
 * Compares [Variable]s by their names as if they are numbers, putting sequential numbers first and
 * all else afterward.
 */
internal object VariableNumberComparator : Function2<Variable, Variable, Int> {
    override fun invoke(p1: Variable, p2: Variable): Int {
        val int1 = p1.name.toIntOrNull()
        val int2 = p2.name.toIntOrNull()

        return if (int1 == int2) {
            0
        } else if (int1 == null) {
            1
        } else if (int2 == null) {
            -1
        } else if (int1 == 0) {
            // 0 is placed after every other number
            1
        } else if (int2 == 0) {
            -1
        } else {
            int1 - int2
        }
    }
}
