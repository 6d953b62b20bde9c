// Stand-in for the annotations library's marker of an unmodifiable collection (the served 13.0 jar lacks it).
package org.jetbrains.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Type uses only; the library's also allows methods and fields.
 */
@Target(ElementType.TYPE_USE)
public @interface Unmodifiable {
}
