/*
 * Carries a snackbar's message, duration and optional action together with an app-specific toast
 * type.
 */
package pro.dalnonix.vpn.ui.compose

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/**
 * Only type goes beyond SnackbarVisuals; defaults give no action and no dismiss button.
 */
internal data class AppSnackbarVisuals(
    override val message: String,
    val type: ToastType,
    override val duration: SnackbarDuration,
    override val actionLabel: String? = null,
    override val withDismissAction: Boolean = false
) : SnackbarVisuals
