/*
 * Top-level composable lambdas, each drawing one toolbar icon from a drawable with a localized
 * content description for screen readers. Being top-level vals, each is created once and can be
 * passed as an icon slot without allocating a new lambda per call.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.belvetec.ang.R

/**
 * The description is resolved during composition, so it follows locale changes.
 */
internal val lambdaArrowBackIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_arrow_back_24dp), contentDescription = stringResource(R.string.acc_back))
}

internal val lambdaOpenMenuIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_menu_24dp), contentDescription = stringResource(R.string.acc_open_menu))
}

internal val lambdaSearchIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_search_24dp), contentDescription = stringResource(R.string.acc_search))
}

internal val lambdaAddIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_add_24dp), contentDescription = stringResource(R.string.acc_add))
}

internal val lambdaMoreIcon: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.ic_more_vert_24dp), contentDescription = stringResource(R.string.acc_more))
}
