/*
 * A fixed column with no state or callbacks; because it uses fillMaxSize, its size comes from
 * whatever space the drawer gives it.
 */
package pro.dalnonix.vpn.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belvetec.ang.R

/** The app's icon and name at the top of the drawer. */
@Composable
fun DrawerHeader() {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        // A null contentDescription marks the icon as decorative, since the app name follows as
        // text.
        Image(painter = painterResource(R.mipmap.ic_launcher), contentDescription = null, modifier = Modifier.size(64.dp))
        Text(
            text = stringResource(R.string.app_name),
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(top = 16.dp),
        )
    }
}
