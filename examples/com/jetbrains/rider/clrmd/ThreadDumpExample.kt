/*
 * Requests thread dumps for this JVM and a sleeping child process and prints each returned file.
 * It then requests a dump for a pid expected not to exist and prints any notifications that were
 * raised. A busy thread spins during the run so the dump includes a running thread; finally the
 * thread is stopped and the child destroyed.
 */
package com.jetbrains.rider.clrmd

import com.intellij.notification.Notifications
import java.io.File
import kotlinx.coroutines.runBlocking

// The backend diagnostics' part: asks for thread dumps of its own process and of a sleeping child, then of a missing pid.
fun main() {
    // The stub path is used only when no dotnet path is given, so a -D option overrides it.
    if (System.getProperty("dotnet.cli.path") == null) System.setProperty("dotnet.cli.path", "stubs/clrstack/dotnet")
    val busy = Thread({ while (!Thread.currentThread().isInterrupted) Thread.onSpinWait() }, "busy").apply { start() }
    val sleeper = ProcessBuilder("sleep", "30").start()
    val request = CollectThreadDumpRequest("example", CollectThreadDumpRequestKind.User)
    val dumpDir = File("target/dumps")
    try {
        val pids = arrayOf(ProcessHandle.current().pid(), sleeper.pid())
        val results = runBlocking { ClrMdUtil.requestThreadDumpForClrProcesses(request, pids, dumpDir) }
        // A pid can map to a null result, so both prints use safe calls.
        for ((pid, result) in results) {
            println("== pid $pid: ${result?.trimmedFile}")
            println(result?.trimmedFile?.readText())
        }
        // 999999 is meant to match no running process; the result and the notifications show how
        // that case is reported.
        val missing = runBlocking { ClrMdUtil.requestThreadDumpForClrProcesses(request, arrayOf(999999L), dumpDir) }
        println("== missing pid: $missing")
        Notifications.Bus.NOTIFIED.forEach { println("notification [${it.type}] ${it.title}: ${it.content}") }
    } finally {
        busy.interrupt()
        sleeper.destroy()
    }
}
