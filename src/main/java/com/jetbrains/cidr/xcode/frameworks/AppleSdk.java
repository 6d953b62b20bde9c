/*
 * Declares an SDK type with no members; resolvers return it from getSdk.
 */
package com.jetbrains.cidr.xcode.frameworks;

public final class AppleSdk {
}
