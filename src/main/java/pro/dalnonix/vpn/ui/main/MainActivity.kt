package pro.dalnonix.vpn.ui.main

import androidx.compose.runtime.Composable
import pro.dalnonix.vpn.ui.base.BaseComponentActivity

class MainActivity : BaseComponentActivity() {
    @Composable
    override fun ScreenContent() {
    }
}
