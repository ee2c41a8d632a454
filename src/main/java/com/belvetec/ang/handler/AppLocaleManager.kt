/*
 * Saves the chosen language to settings and then applies it. On Android 13 and later it goes
 * through LocaleManager; on older versions it changes the JVM default locale.
 */
package com.belvetec.ang.handler

import android.app.LocaleManager
import android.os.Build
import android.os.LocaleList
import com.belvetec.ang.AngApplication
import java.util.Locale

object AppLocaleManager {
    /** Stores and applies the app's language; "auto" follows the system. */
    fun setApplicationLanguage(tag: String) {
        MmkvManager.encodeSettings("pref_language", tag)
        // Resource qualifiers such as "zh-rCN" become the BCP 47 tag "zh-CN".
        val locales = if (tag == "auto") LocaleList.getEmptyLocaleList() else LocaleList.forLanguageTags(tag.replace("-r", "-"))
        // LocaleManager takes an empty list to mean following the system language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AngApplication.application.getSystemService(LocaleManager::class.java)?.applicationLocales = locales
        } else {
            // For "auto" on older versions, the first of the adjusted default locales is used.
            Locale.setDefault(if (locales.isEmpty) LocaleList.getAdjustedDefault()[0] else locales[0])
        }
    }
}
