/*
 * Ends an editor with RESULT_OK and the profile's guid. A save adds whether the profile is
 * running, and a delete adds deleted = true, which is how the opener tells the two apart.
 */
package pro.dalnonix.vpn.ui.server

import android.app.Activity
import android.content.Intent

/** How an editor tells the screen that opened it what became of the profile. */
object ProfileEditorResult {
    const val EXTRA_GUID = "guid"
    const val EXTRA_IS_RUNNING = "isRunning"
    const val EXTRA_DELETED = "deleted"

    fun finishSaved(activity: Activity, guid: String, isRunning: Boolean) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_GUID, guid).putExtra(EXTRA_IS_RUNNING, isRunning))
        activity.finish()
    }

    fun finishDeleted(activity: Activity, guid: String) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_GUID, guid).putExtra(EXTRA_DELETED, true))
        activity.finish()
    }
}
