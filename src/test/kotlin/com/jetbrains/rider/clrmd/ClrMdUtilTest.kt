/*
 * Exercises ClrMdUtil's thread-dump collection end to end. It points the dotnet.cli.path property
 * at a generated bash script, then calls requestThreadDumpForClrProcesses with pids and a per-test
 * temporary directory. The script appends each run's arguments to args.log and changes behaviour
 * when marker files sit beside it. Tests therefore check retries, timeouts and deduplication by
 * reading that log, and failures by capturing ClrMdUtil's java.util.logging records and the
 * notification bus. The log file, the captured records and the notification list live in the
 * companion and outlive a single test, so reset must clear them before each test.
 */
package com.jetbrains.rider.clrmd

import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.clrmd.CollectThreadDumpRequestKind.Internal
import com.jetbrains.rider.clrmd.CollectThreadDumpRequestKind.User
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ClrMdUtilTest {
    companion object {
        // Wraps the tool stand-in: records each run's arguments, takes 0.3 s more while a `slow` file is beside it,
        // never exits while a `hang` file is, and for pid 4242 plays a tool that cannot attach but exits 0.
        private val tool = File("target/clrstack-test/dotnet").absoluteFile.apply {
            parentFile.mkdirs()
            // The script first changes into its own directory, so args.log, slow, hang and
            // hung.pid all resolve next to it. The 4242 branch reads the second argument as the
            // pid. Every other run is handed on with exec to the script under stubs/clrstack,
            // keeping all arguments.
            writeText("#!/usr/bin/env bash\ncd \"$(dirname \"$0\")\"; echo \"$*\" >> args.log; [[ -e slow ]] && sleep 0.3\n" +
                "[[ -e hang ]] && { echo $$ > hung.pid; exec sleep 60; }\n" +
                "if [[ $2 == 4242 ]]; then echo 'ClrStack: process 4242'; echo 'error: cannot attach' >&2; exit 0; fi\n" +
                "exec '${File("stubs/clrstack/dotnet").absolutePath}' \"$@\"\n")
            setExecutable(true)
            // The property is set once, in the companion initializer, so every test in the class
            // runs ClrMdUtil against this script by its absolute path.
            System.setProperty("dotnet.cli.path", path)
        }
        private val argsLog = File(tool.parentFile, "args.log")
        private val records = CopyOnWriteArrayList<LogRecord>()
        /**
         * Only handlers on this logger receive ClrMdUtil's records. Turning off parent handlers
         * keeps them off the console, and the recording handler is added once for the whole class.
         */
        private val jul = java.util.logging.Logger.getLogger(ClrMdUtil::class.java.name).apply {
            useParentHandlers = false
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) { records += record }
                override fun flush() {}
                override fun close() {}
            })
        }
    }

    /**
     * JUnit supplies a fresh directory per test, used as the output directory of every dump; the
     * Windows-on-Arm test checks that it stays empty.
     */
    @TempDir
    lateinit var dir: File

    @BeforeEach
    fun reset() {
        argsLog.delete()
        records.clear()
        Notifications.Bus.NOTIFIED.clear()
    }

    /**
     * Blocks the test thread until the suspending request finishes, then returns its map from pid
     * to result, where null means no dump was produced.
     */
    private fun dump(kind: CollectThreadDumpRequestKind, vararg pids: Long) =
        runBlocking { ClrMdUtil.requestThreadDumpForClrProcesses(CollectThreadDumpRequest("test", kind), pids.toTypedArray(), dir) }

    /**
     * ClrMdUtil's failures show up as SEVERE records, so only their messages are kept.
     */
    private fun errors() = records.filter { it.level == Level.SEVERE }.map { it.message }

    /**
     * Child processes that sleep 30 seconds give real, idle pids; every caller destroys them in
     * finally.
     */
    private fun sleepers(n: Int) = List(n) { ProcessBuilder("sleep", "30").start() }

    @Test
    fun ownProcessIsTrimmedToItsBusyThread() {
        // A spinning thread stays runnable, so this JVM's dump has at least one thread that
        // filtering must keep.
        val busy = Thread({ while (!Thread.currentThread().isInterrupted) Thread.onSpinWait() }, "busy").apply { start() }
        val pid = ProcessHandle.current().pid()
        val result = try { dump(User, pid)[pid]!! } finally { busy.interrupt() }
        // The trimmed name is the pid, a stamp of digits, dashes, dots or underscores, then
        // _trimmed.tdump; the full file differs only by _full.
        assertTrue(result.trimmedFile.name.matches(Regex("${pid}_[-0-9_.]+_trimmed\\.tdump")), result.trimmedFile.name)
        assertEquals(result.trimmedFile.name.replace("_trimmed", "_full"), result.fullFile.name)
        val total = result.fullFile.readLines().count { it.startsWith("Thread ") }
        val lines = result.trimmedFile.readLines()
        val kept = lines.count { it.startsWith("Thread ") }
        // The first line of the trimmed file counts the dropped threads. For example, 40 Thread
        // lines in the full file with 3 kept gives "Filtered out 37 idle threads from a total of
        // 40 threads".
        assertEquals("[Filtered out ${total - kept} idle threads from a total of $total threads]", lines[0])
        assertEquals("", lines[1])
        // Pairs of adjacent lines find the busy thread's header directly followed by its running
        // frame.
        assertTrue(lines.windowed(2).any { it[0].endsWith("\"busy\" state=R") && it[1] == "  at [running]" }, lines.joinToString("\n"))
    }

    @Test
    fun severalSleepingProcessesAreDumpedAndAllIdle() {
        val children = sleepers(3)
        try {
            val results = dump(User, *children.map { it.pid() }.toLongArray())
            assertEquals(children.map { it.pid() }.toSet(), results.keys)
            // Sleeping children have only idle threads, so each trimmed file holds just the
            // all-idle line.
            results.values.forEach { assertEquals("[All threads are idle]\n", it!!.trimmedFile.readText()) }
        } finally {
            children.forEach { it.destroy() }
        }
    }

    @Test
    fun missingProcessFailsAfterRetriesWithNotificationOrError() {
        // Skipped when TEAMCITY_VERSION is set in the environment.
        assumeTrue(System.getenv("TEAMCITY_VERSION") == null)
        assertEquals(mapOf(999999L to null), dump(User, 999999))
        // The last argument of each logged run is its timeout: five runs at 5000 ms, then one at
        // 30000 ms, which the notification text gives as 30 seconds.
        assertEquals(List(5) { "--timeout=5000" } + "--timeout=30000", argsLog.readLines().map { it.substringAfterLast(' ') })
        assertEquals(listOf("Failed to dump the thread for PID 999999 in 5 attempts"), errors())
        assertTrue(records.any { it.level == Level.WARNING && it.message.endsWith("Show notification...") })
        val notification = Notifications.Bus.NOTIFIED.single()
        assertEquals("CollectBackendThreadDump" to NotificationType.ERROR, notification.groupId to notification.type)
        assertTrue(notification.content.contains("process 999999;") && notification.content.contains("30 seconds"), notification.content)

        // After clearing the log and bus, the Internal run is judged alone. It logs the
        // five-attempt error twice and shows no notification.
        reset()
        assertEquals(mapOf(999999L to null), dump(Internal, 999999))
        assertEquals(2, errors().count { it.contains("999999") && it.contains("in 5 attempts") })
        assertTrue(Notifications.Bus.NOTIFIED.isEmpty())
    }

    @Test
    fun samePidRequestedTwiceAtOnceIsDumpedOnce() {
        val child = sleepers(1).single()
        // The slow marker makes each run last at least 0.3 s, so the second concurrent request
        // arrives while the first is still running.
        val slow = File(tool.parentFile, "slow").apply { createNewFile() }
        try {
            val request = CollectThreadDumpRequest("test", User)
            val results = runBlocking {
                List(2) { async { ClrMdUtil.requestThreadDumpForClrProcesses(request, arrayOf(child.pid()), dir)[child.pid()] } }.awaitAll()
            }
            // One caller gets the dump and the other gets null, while args.log shows a single run.
            assertEquals(1, results.count { it == null }, results.toString())
            assertEquals(1, argsLog.readLines().size)
        } finally {
            slow.delete()
            child.destroy()
        }
    }

    @Test
    fun aToolThatNeverExitsIsEndedAfterTwiceTheTimeoutAndThePidFreed() {
        val child = sleepers(1).single()
        // While hang exists, the script writes its own pid to hung.pid and replaces itself with a
        // 60-second sleep.
        val hang = File(tool.parentFile, "hang").apply { createNewFile() }
        try {
            // The 15 s preemptive limit fails the test if ClrMdUtil waits out the sleep. The
            // expected error names 10 seconds, twice the 5000 ms timeout seen in the retries test.
            assertEquals(mapOf(child.pid() to null), assertTimeoutPreemptively<Map<Long, ThreadDumpResult?>>(Duration.ofSeconds(15)) { dump(Internal, child.pid()) })
            assertTrue(errors().contains("Failed to wait dumping the thread for PID ${child.pid()} to finish in 10 seconds."), errors().toString())
            // Waits up to 2 s for the hung script to exit, which shows it was ended rather than
            // left running; if it is already gone, nothing waits.
            ProcessHandle.of(File(tool.parentFile, "hung.pid").readText().trim().toLong()).ifPresent { it.onExit().get(2, TimeUnit.SECONDS) }
            hang.delete()
            // With hang removed, a new request for the same pid succeeds, so the earlier stuck run
            // no longer holds that pid.
            assertNotNull(dump(Internal, child.pid())[child.pid()])
        } finally {
            hang.delete()
            child.destroy()
        }
    }

    @Test
    fun unparsableOutputIsLoggedAndKeptWhole() {
        // Pid 4242 takes the script branch that prints a header and an error and exits 0. A result
        // exists, but its text holds no threads to parse.
        val result = dump(Internal, 4242)[4242]!!
        val full = result.fullFile.readText()
        assertEquals("ClrStack: process 4242\nerror: cannot attach\n", full)
        // When parsing fails, the trimmed file repeats the full text, and the severe message ends
        // with that text.
        assertEquals(full, result.trimmedFile.readText())
        assertTrue(errors().any { it.startsWith("Failed to extract threads from dump file") && it.endsWith(full) }, errors().toString())
    }

    @Test
    fun windowsOnArmIsRefusedWithoutRunningTheTool() {
        // Both values are saved so finally can restore them. SystemInfo.isWindows is assigned
        // directly, so it stays wrong for other tests until restored.
        val (windows, arch) = SystemInfo.isWindows to System.getProperty("os.arch")
        SystemInfo.isWindows = true
        System.setProperty("os.arch", "aarch64")
        try {
            assertEquals(mapOf(1L to null, 2L to null), dump(User, 1, 2))
        } finally {
            SystemInfo.isWindows = windows
            System.setProperty("os.arch", arch)
        }
        // No run reached the script, and nothing was written to the output directory.
        assertFalse(argsLog.exists())
        assertEquals(0, dir.list()!!.size)
    }

    @Test
    fun idleThreadsAreSleepingInAKernelWait() {
        val file = File(dir, "dump.tdump")
        // Each thread is a header with its name in quotes and a state letter, followed by its
        // frames; blank lines between threads are allowed.
        file.writeText("""
            ClrStack: process 7 "x", 6 threads

            Thread 1 "parked" state=S
              at [kernel] futex_do_wait
            Thread 2 "spin" state=R
              at [running]

            Thread 3 "disk" state=D
              at [kernel] folio_wait_bit
            Thread 4 "read" state=S
              at [kernel] unix_stream_read_generic

            Thread 5 "kworker" state=I
              at [kernel] do_epoll_wait.part.0
            Thread 6 "woken" state=R
              at [kernel] futex_do_wait
        """.trimIndent())
        val threads = extractThreadsAndFilter(file)
        assertEquals(6, threads.full.size)
        // Of the six, parked (state S in futex_do_wait) and kworker (state I) are dropped. Read is
        // also S but waits elsewhere, and woken has state R despite its futex frame, so both are
        // kept.
        assertEquals(listOf("spin", "disk", "read", "woken"), threads.trimmed.map { it.header.substringAfter('"').substringBefore('"') })
        assertEquals(listOf("  at [running]"), threads.trimmed[0].frames)

        file.writeText("ClrStack: process 7\nerror: cannot attach\n")
        // Text with no Thread headers makes extractThreadsAndFilter throw
        // IllegalArgumentException, which is the path the unparsable-output test goes through.
        assertThrows(IllegalArgumentException::class.java) { extractThreadsAndFilter(file) }
    }
}
