/*
 * Plain value types for asking for a thread dump, marked as either user or internal, and for its
 * result: a trimmed file and a full file.
 */
package com.jetbrains.rider.clrmd

import java.io.File

enum class CollectThreadDumpRequestKind { User, Internal }

data class CollectThreadDumpRequest(val description: String, val kind: CollectThreadDumpRequestKind)

data class ThreadDumpResult(val trimmedFile: File, val fullFile: File)
