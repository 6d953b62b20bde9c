// Stand-in for the IDE host's marker of a string that needs no translation.
package com.intellij.openapi.util;

public @interface NlsSafe {
}
