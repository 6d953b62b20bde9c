/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.jetbrains.apple.sdk;

public final class ArchitectureValue {
}
