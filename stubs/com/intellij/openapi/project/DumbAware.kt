// Stand-in for the IntelliJ Platform: marks what works while indexes are built.
package com.intellij.openapi.project

interface DumbAware
