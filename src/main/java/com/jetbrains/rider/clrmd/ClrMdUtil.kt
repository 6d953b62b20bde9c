/*
 * Collects thread dumps of .NET processes by running the bundled ClrStack tool for each process ID
 * and writing its output to files in a dump directory. requestThreadDumpForClrProcesses starts one
 * coroutine per PID. Each PID passes a guard against concurrent dumps of the same PID, then a
 * retry loop with short timeouts and a longer final one. Each attempt launches the tool, polls for
 * its exit and, on exit code 0, writes a trimmed report next to the full output. A shared
 * concurrent set of PIDs being dumped is the only state kept across calls, and failures end as
 * null results that are logged or shown as a notification.
 */
package com.jetbrains.rider.clrmd

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.TimeoutUtil
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.system.CpuArch
import com.jetbrains.rider.NetCoreRuntime
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.settings.RdClientDotnetBundle
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object ClrMdUtil {
    val logger: Logger = Logger.getInstance(ClrMdUtil::class.java)
    /**
     * Holds the PIDs whose dump is underway. It is concurrent because dumps of different PIDs run
     * in parallel on the IO dispatcher, and every caller shares it because it lives on the object.
     */
    private var inProcessSet: MutableSet<Long> = ContainerUtil.newConcurrentSet<Long>()

    internal suspend fun requestThreadDumpForClrProcesses(
        request: CollectThreadDumpRequest,
        pids: Array<Long>,
        dumpDir: File? = null
    ): Map<Long, ThreadDumpResult?> {
        // ClrStack cannot run on Windows Arm64, so every PID maps to null without launching
        // anything.
        if (SystemInfo.isWindows && CpuArch.isArm64()) {
            logger.info("It's impossible to get dumps, because ClrMD doesn't support Windows Arm.")
            return pids.associateWith { null }
        }

        // coroutineScope returns only after every PID's coroutine finishes. A PID listed twice
        // yields one map entry, and associate keeps the later pair.
        return coroutineScope {
            val clrStackExe = RiderEnvironment.getBundledFile("ClrStack.exe")
            pids.map {
                // UNDISPATCHED runs each coroutine in the caller's thread up to its first
                // suspension, so the PID enters inProcessSet before the next coroutine starts.
                async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
                    it to requestThreadDumpForClrProcess(clrStackExe, request, it, dumpDir ?: RiderEnvironment.backendThreadDumpDir)
                }
            }.awaitAll()
        }.associate { it }
    }

    private suspend fun requestThreadDumpForClrProcess(clrStackExe: File, request: CollectThreadDumpRequest, pid: Long, dumpDir: File): ThreadDumpResult? {
        // add returns false when the PID is already present, so a second request made while a dump
        // runs gets null instead of a parallel ClrStack run.
        if(!inProcessSet.add(pid)) {
            logger.info("Dump for process $pid has already been requested. Skip")
            return null
        }

        dumpDir.mkdirs()

        val startNanos = System.nanoTime()
        try {
            return getThreadDumpsForPid(clrStackExe, pid, request, dumpDir)
        } catch (th: Throwable) {
            // Any throwable ends here as a logged error and a null result, including a failed
            // require when a dump file already exists.
            logger.error("Exception during dumping backend threads", th)
            return null
        }
        finally {
            // Removing the PID in finally lets a later request for the same PID proceed even after
            // a failure.
            inProcessSet.remove(pid)
            val endNanos = System.nanoTime()
            logger.info("Backend thread dump took ${(endNanos - startNanos) / 1_000_000} ms (dump location: $dumpDir)")
        }
    }

    private suspend fun getThreadDumpsForPid(clrStackExe: File, pid: Long, request: CollectThreadDumpRequest, dumpDir: File): ThreadDumpResult? {
        // Timeout used for the last attempt
        val timeoutSeconds = 30

        // Earlier attempts get 5 s each; only the final attempt gets these 30 s, which the
        // notification text also reports.
        val result = getThreadDumpsForPidWithRetry(clrStackExe, pid, request.description, timeoutSeconds.seconds, dumpDir)

        if (result != null) {
            logger.info("Thread dump collecting for pid: $pid, (${request.description}) finished successfully. Result $result")
            return result
        } else {
            val message = "Failed to dump the thread for PID $pid ($request) in 5 attempts"

            // Log error if this is internal dump or we running inside of TeamCity
            if (RiderEnvironment.isUnderTeamCity || request.kind != CollectThreadDumpRequestKind.User)
                logger.error(message)
            else {
                // User requests outside TeamCity get a notification instead of an error log.
                logger.warn("$message. Show notification...")
                @Suppress("DialogTitleCapitalization") Notifications.Bus.notify(
                    Notification(
                        "CollectBackendThreadDump",
                        RdClientDotnetBundle.message("thread.dump.collection.problem.notification.title"),
                        RdClientDotnetBundle.message(
                            "thread.dump.collection.problem.notification.content",
                            pid, timeoutSeconds
                        ),
                        NotificationType.ERROR
                    )
                )
            }
            return null
        }
    }

    private suspend fun getThreadDumpsForPidWithRetry(
        clrStackExe: File,
        pid: Long,
        description: String,
        lastAttemptTimeout: Duration,
        dumpDir: File
    ): ThreadDumpResult? {
        // Attempts are numbered 0 through maxAttempts, and each non-zero exit code moves on to the
        // next one.
        val maxAttempts = 5
        val attemptTimeout = 5.seconds
        var attempt = 0
        while (true) {
            // The last attempt uses the caller's timeout
            val timeout = if (attempt != maxAttempts) attemptTimeout else lastAttemptTimeout
            val start = System.nanoTime()

            // NonCancellable lets the wait run to the process exit or to its own limit even if the
            // caller is cancelled.
            val result = withContext(NonCancellable) {
                requestGettingThreadDumpsForPidAndWaitForProcessExit(clrStackExe, pid, description, timeout, dumpDir)
            }
            // null means ClrStack did not exit within twice the timeout, for example 10 s on a 5 s
            // attempt. This ends all retries at once.
            if (result == null) {
                logger.error("Failed to wait dumping the thread for PID $pid to finish in ${(timeout * 2).inWholeSeconds} seconds.")
                return null
            }

            val exitCode = result.first
            val gettingThreadDumpMillis = TimeoutUtil.getDurationMillis(start)
            logger.info("Backend thread dump. ${attempt}th attempt getting thread dump for $pid took $gettingThreadDumpMillis ms. ExitCode=$exitCode")

            // Exit code 0 is success
            if (exitCode == 0) {
                // A success on the last attempt that took longer than 5 s is still returned and is
                // only logged as an error.
                if (attempt == maxAttempts && gettingThreadDumpMillis > attemptTimeout.inWholeMilliseconds) {
                    logger.error("Failed to dump the thread for PID $pid in $maxAttempts attempts of ${attemptTimeout.inWholeSeconds} seconds each")
                }
                return result.second
            }
            if (attempt == maxAttempts) {
                logger.error("Failed to dump the thread for PID $pid in $maxAttempts attempts")
                return null
            }
            attempt++
        }
    }

    private suspend fun requestGettingThreadDumpsForPidAndWaitForProcessExit(
        clrStackExe: File,
        pid: Long,
        description: String,
        timeout: Duration,
        dumpDir: File
    ): Pair<Int, ThreadDumpResult?>? {
        // ClrStack gets the same timeout in milliseconds, for example --timeout=5000 for a 5 s
        // attempt, while this side waits up to twice that.
        val timeoutArg = "--timeout=${timeout.inWholeMilliseconds}"
        val pb = if (SystemInfo.isWindows && !CpuArch.isArm64()) {
            ProcessBuilder(clrStackExe.absolutePath, pid.toString(), "--no-suspend", timeoutArg)
        } else {
            // Otherwise run the .NET Core build of ClrStack through the dotnet CLI
            ProcessBuilder(NetCoreRuntime.cliPath.value, clrStackExe.parentFile.resolve("NetCore").resolve("ClrStack.dll").absolutePath, pid.toString(), "--no-suspend", timeoutArg)
        }

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss.SSS")
        val formatted = LocalDateTime.now().format(formatter)

        // Names are the PID plus a timestamp to the millisecond, so each attempt writes its own
        // pair of files.
        val dumpFileName = "${pid}_$formatted"
        val trimmedFile = File(dumpDir, "${dumpFileName}_trimmed.tdump")
        val fullDumpeFile = File(dumpDir, "${dumpFileName}_full.tdump")

        dumpDir.mkdirs()
        // createNewFile returns false for an existing file, so a name clash fails the require with
        // IllegalArgumentException.
        require(trimmedFile.createNewFile()) { "Failed to create new trimmed file: ${trimmedFile.name}" }
        require(fullDumpeFile.createNewFile()) { "Failed to create new full file: ${fullDumpeFile.name}" }

        // The full file receives stdout and, through the merge below, stderr, so any tool errors
        // end up in it too.
        pb.redirectOutput(fullDumpeFile)
        pb.redirectErrorStream(true)

        val process = pb.start()
        logger.info("Thread dump collecting for pid: $pid ($description) started. File: ${trimmedFile.absolutePath}")

        try {
            // The exit is polled every 10 ms with delay rather than waitFor, so no IO thread is
            // blocked for the whole run; past twice the timeout the wait gives up with null.
            withTimeoutOrNull(timeout * 2) {
                while (process.isAlive) {
                    delay(10)
                }
            } ?: return null
            val exitCode = process.exitValue()
            if (exitCode == 0) {
                // The trimmed file, created empty above, is filled from the full output. Report
                // errors are handled inside the call and do not change the success result.
                writeThreadDumpReport(fullDumpeFile, trimmedFile)
                return 0 to ThreadDumpResult(trimmedFile, fullDumpeFile)
            }
            // A non-zero exit gives no result, and the retry loop decides whether to try again.
            return exitCode to null
        } finally {
            // Make sure the process does not outlive this call
            if (process.isAlive)
                process.destroy()
        }
    }

    /**
     * Reads the raw tool output from tempFile and writes the filtered report into file.
     */
    private fun writeThreadDumpReport(tempFile: File, file: File) {
        require(tempFile.exists())

        try {
            val allThreads = extractThreadsAndFilter(tempFile)

            // FileOutputStream truncates the target, so the report replaces the empty file created
            // earlier.
            OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use { writer ->
                val trimmedCount = allThreads.trimmed.size
                if (trimmedCount == 0) {
                    writer.append("[All threads are idle]").appendLine()
                } else {
                    // Add in a marker for how many threads have been filtered out
                    val filteredCount = allThreads.full.size - trimmedCount
                    // For example, 40 threads with 6 kept gives a header reporting 34 filtered out
                    // of 40.
                    if (filteredCount > 0) {
                        writer.append("[Filtered out $filteredCount idle threads from a total of ${allThreads.full.size} threads]").appendLine().appendLine()
                    }

                    allThreads.trimmed.forEach {
                        it.dump(writer)
                    }
                }
            }
        } catch (t: Throwable) {
            // Log the raw dump and fall back to copying it as the trimmed file
            val content = try {
                // Cancellation exceptions are rethrown; any other read error is logged and leaves
                // content null.
                tempFile.readText()
            } catch (e: ProcessCanceledException) {
                throw e
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logger.warn(null, e)
                null
            }
            logger.error("Failed to extract threads from dump file: \n$content")
            // Overwriting makes the trimmed file a copy of the raw output, and a failed copy is
            // only logged.
            runCatching { tempFile.copyTo(file, overwrite = true) }.getOrLogException(logger)
        }
    }
}
