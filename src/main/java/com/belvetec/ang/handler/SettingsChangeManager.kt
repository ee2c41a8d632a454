/*
 * Holds a one-shot flag in memory only; the settings screen raises it and the main screen reads it
 * and clears it.
 */
package com.belvetec.ang.handler

/** Marks made by the settings screen that the main screen consumes when it comes back. */
object SettingsChangeManager {
    @Volatile
    private var setupGroupTab = false

    fun makeSetupGroupTab() {
        setupGroupTab = true
    }

    /** True once after makeSetupGroupTab: the main screen must rebuild its group tabs. */
    fun consumeSetupGroupTab(): Boolean {
        val marked = setupGroupTab
        setupGroupTab = false
        return marked
    }
}
