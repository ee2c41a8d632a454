/*
 * Settings-screen helpers: two validators for the observatory fields, each returning the trimmed
 * input or null, and a root check that runs on the IO dispatcher while exposing a loading flag.
 */
package pro.dalnonix.vpn.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.belvetec.ang.R
import com.belvetec.ang.extension.toast
import com.belvetec.ang.root.RootManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val loading = MutableStateFlow(false)

    /** True while a root check runs. */
    fun isLoading(): StateFlow<Boolean> = loading

    /** The duration as typed ("30s", "3m", "1h", "1h30m"), or null when it is not one. */
    fun validateObservatoryDuration(value: String): String? =
        value.trim().takeIf { DURATION.matches(it) }

    /** The number of samples as typed when it is a positive integer, else null. */
    fun validateObservatorySampling(value: String): String? =
        value.trim().takeIf { (it.toIntOrNull() ?: 0) > 0 }

    /** Runs a root check; [onGranted] only when root is obtained, else the user is told why not. */
    fun checkAndRequestRoot(onGranted: () -> Unit) {
        // Runs in viewModelScope; if the view model is cleared first, the coroutine is cancelled
        // and neither onGranted nor the toast runs.
        viewModelScope.launch {
            loading.value = true
            val granted = withContext(Dispatchers.IO) { RootManager.checkRoot() }
            // Reset before the result is acted on, so the indicator is off by the time onGranted
            // runs or the toast appears.
            loading.value = false
            if (granted) onGranted() else getApplication<Application>().toast(R.string.root_not_available)
        }
    }

    private companion object {
        /**
         * Matched against the whole trimmed text as one or more number-unit pairs with no spaces,
         * so "1h30m" and "500ms" pass while "90", "1.5h" and "1h 30m" fail.
         */
        val DURATION = Regex("(\\d+(ms|s|m|h))+")
    }
}
