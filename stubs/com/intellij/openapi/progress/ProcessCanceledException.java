// Stand-in for the IDE host's cancellation signal of a running activity.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
