package com.jetbrains.rider.clrmd

import java.io.File
import java.io.Writer

// Kernel wait functions that a sleeping thread sits in while it has nothing to do
private val idleFrames = listOf(
    "futex_", "do_epoll_wait", "ep_poll", "poll_schedule_timeout", "do_nanosleep", "hrtimer_nanosleep", "pipe_read", "anon_pipe_read", "do_wait", "inet_csk_accept"
)
/**
 * This captures the one character after " state=", e.g. "S" from "... state=S ...".
 */
private val stateRegex = Regex(""" state=(\S)""")

class DumpedThread(val header: String, val frames: List<String>) {
    val isIdle: Boolean
        get() {
            val state = stateRegex.find(header)?.groupValues?.get(1)
            // Indentation and the "at " and "[kernel] " prefixes are stripped, so "  at [kernel]
            // futex_wait" matches "futex_". A thread with no frames is never idle.
            val top = frames.firstOrNull()?.trim()?.removePrefix("at ")?.removePrefix("[kernel] ") ?: return false
            // Idle needs both a sleeping state, S or I, and a known wait function on top.
            return (state == "S" || state == "I") && idleFrames.any { top.startsWith(it) }
        }

    fun dump(writer: Writer) {
        writer.append(header).appendLine()
        frames.forEach { writer.append(it).appendLine() }
        writer.appendLine()
    }
}

class ExtractedThreads(val full: List<DumpedThread>, val trimmed: List<DumpedThread>)

/** Splits the tool's output into thread blocks (a `Thread ` line and its frames up to a blank line) and keeps the non-idle ones. */
internal fun extractThreadsAndFilter(fullDump: File): ExtractedThreads {
    val threads = mutableListOf<DumpedThread>()
    var header: String? = null
    val frames = mutableListOf<String>()
    fun flush() {
        // The frames are copied because the shared list is cleared right after.
        header?.let { threads += DumpedThread(it, frames.toList()) }
        header = null
        frames.clear()
    }
    fullDump.forEachLine(Charsets.UTF_8) { line ->
        when {
            // A new header closes the previous block even without a blank line between them.
            line.startsWith("Thread ") -> { flush(); header = line }
            line.isBlank() -> flush()
            // Lines before the first header, or after a blank line, are dropped.
            header != null -> frames += line
        }
    }
    /**
     * This closes the last block when the file does not end with a blank line.
     */
    flush()
    /**
     * This throws IllegalArgumentException when no "Thread " line was found.
     */
    require(threads.isNotEmpty()) { "No thread found in ${fullDump.name}" }
    return ExtractedThreads(threads, threads.filterNot { it.isIdle })
}
