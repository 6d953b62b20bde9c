// Stand-in for the IDE host's fold region: a region shown expanded or collapsed.
package com.intellij.openapi.editor

class FoldRegion(@Volatile var isExpanded: Boolean)
