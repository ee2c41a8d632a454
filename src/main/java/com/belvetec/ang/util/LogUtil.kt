/*
 * Thin wrapper over Log.e; tr may be null.
 */
package com.belvetec.ang.util

import android.util.Log

object LogUtil {
    fun e(tag: String, msg: String, tr: Throwable? = null) {
        Log.e(tag, msg, tr)
    }
}
