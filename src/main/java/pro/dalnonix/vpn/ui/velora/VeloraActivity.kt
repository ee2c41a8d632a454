package pro.dalnonix.vpn.ui.velora

import androidx.compose.runtime.Composable
import pro.dalnonix.vpn.ui.base.BaseComponentActivity

class VeloraActivity : BaseComponentActivity() {
    @Composable
    override fun ScreenContent() {
    }
}
