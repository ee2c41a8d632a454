/*
 * Wraps creating an Android CloseGuard and reading a ClassValue in top-level functions.
 */
package okio

import android.util.CloseGuard

fun newCloseGuard(): CloseGuard {
    return CloseGuard()
}

fun getCachedValue(
    o: ClassValue<*>,
    c: Class<*>
): Any? {
    // ClassValue.get computes the value for the class on first lookup, then caches it.
    return o[c]
}

// Does nothing.
fun noOp() {
}
