package pro.dalnonix.vpn.ui.velora

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belvetec.ang.dto.entities.SubscriptionItem
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.util.SubMeta
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Setting that holds the sign-in code of the signed-in account; empty when signed out. */
const val CODE_KEY = "velora_code"

/** Id of the group that holds the account's subscription. */
const val SUB_GROUP = "velora"

@Composable
internal fun ProfileTab(pal: Pal) {
    val scope = rememberCoroutineScope()
    var signedIn by remember { mutableStateOf(MmkvManager.decodeSettingsString(CODE_KEY).orEmpty()) }
    val code = remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    var account by remember { mutableStateOf<Verify?>(null) }
    var meta by remember { mutableStateOf(SubMeta.get()) }
    LaunchedEffect(signedIn) {
        if (signedIn.isEmpty()) return@LaunchedEffect
        val subUrl = MmkvManager.decodeSubscription(SUB_GROUP)?.url.orEmpty()
        account = withContext(Dispatchers.IO) { verifyUrlAsync(apiUrl("/verify?code=$signedIn")) }
        withContext(Dispatchers.IO) { fetchSubMeta(subUrl) }
        meta = SubMeta.get()
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Title("Профиль", pal)
        if (signedIn.isEmpty()) {
            Block(pal) {
                Text("Вход по коду", style = t(15, FontWeight.Bold, pal.ink))
                Text(
                    if (code.value.isEmpty()) "Получите код и подтвердите его в сервисе Velora" else "Ваш код: ${code.value}",
                    style = t(if (code.value.isEmpty()) 12 else 20, FontWeight.SemiBold, pal.mut),
                )
                if (status.isNotEmpty()) Text(status, style = t(12, FontWeight.Normal, pal.dim))
                Button(
                    onClick = {
                        scope.launch {
                            val (c, ttl) = withContext(Dispatchers.IO, codeScreenGot)
                            if (c.isEmpty()) {
                                status = "Сервис недоступен"
                                return@launch
                            }
                            code.value = c
                            status = "Ждём подтверждения…"
                            // Asks every 2 s until the code is signed in, expires or its time runs out.
                            repeat(maxOf(1, ttl / 2)) {
                                delay(2000)
                                val (state, subUrl) = withContext(Dispatchers.IO, codeScreenLogin(code))
                                if (state == "ok") {
                                    MmkvManager.encodeSubscription(SUB_GROUP, SubscriptionItem("Velora", subUrl))
                                    MmkvManager.encodeSettings(CODE_KEY, c)
                                    code.value = ""
                                    status = ""
                                    signedIn = c
                                    return@launch
                                }
                                if (state == "expired") return@repeat
                            }
                            code.value = ""
                            status = "Код истёк, получите новый"
                        }
                    },
                    enabled = code.value.isEmpty(),
                    colors = ButtonDefaults.buttonColors(containerColor = Accent),
                ) { Text("Получить код") }
            }
        } else {
            Block(pal) {
                val a = account
                if (a == null) {
                    Text("Загрузка аккаунта…", style = t(13, FontWeight.Normal, pal.mut))
                } else {
                    Text(a.name, style = t(18, FontWeight.Bold, pal.ink))
                    Text("${a.role} · ${a.status}", style = t(12, FontWeight.Normal, pal.mut))
                    Text("Осталось дней: ${a.days}", style = t(12, FontWeight.Normal, pal.mut))
                    if (a.expireAt > 0) Text("Действует до ${date(a.expireAt)}", style = t(12, FontWeight.Normal, pal.mut))
                }
            }
            meta?.let { m ->
                Block(pal) {
                    Text("Подписка ${m.title}".trim(), style = t(15, FontWeight.Bold, pal.ink))
                    Text("Трафик: ${bytesText(m.used)} из ${if (m.total > 0) bytesText(m.total) else "∞"}", style = t(13, FontWeight.SemiBold, pal.ink))
                    if (m.expire > 0) Text("До ${date(m.expire)}", style = t(12, FontWeight.Normal, pal.mut))
                    if (m.hasLte) Text("LTE: ${bytesText(m.lteUsed)} из ${bytesText(m.lteTotal)}", style = t(12, FontWeight.Normal, pal.mut))
                    if (m.note.isNotEmpty()) Text(m.note, style = t(12, FontWeight.Normal, pal.dim))
                }
            }
            OutlinedButton(onClick = {
                SubMeta.clear()
                MmkvManager.encodeSettings(CODE_KEY, "")
                signedIn = ""
                account = null
                meta = null
            }) { Text("Выйти", color = Accent) }
        }
    }
}

/** Seconds since the epoch as a day: "31.12.2026". */
private fun date(seconds: Long): String = SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date(seconds * 1000))
