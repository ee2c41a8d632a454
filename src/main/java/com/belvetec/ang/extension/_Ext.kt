/*
 * Small helpers: short toasts from a string resource or from text, and nullIfBlank, which turns
 * null, empty or whitespace-only strings into null.
 */
package com.belvetec.ang.extension

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.toast(@StringRes message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toastSuccess(@StringRes message: Int) = toast(message)

fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this
