package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.core.auth.AuthClient
import ev.mana.core.auth.AuthStatus

/** The account page: top bar, who is signed in (a tap manages the account), then the app's [content]. */
@Composable
fun ManaAccountScreen(
    auth: AuthClient,
    avatarStore: ManaAvatarImageStore,
    onBack: () -> Unit,
    onManage: () -> Unit,
    content: @Composable () -> Unit,
) {
    val status = auth.status.collectAsState().value
    Column(Modifier.fillMaxSize()) {
        ManaTopBar("Konto", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            Row(Modifier.fillMaxWidth().clickable(onClick = onManage), verticalAlignment = Alignment.CenterVertically) {
                ManaAccountAvatarButton(auth = auth, avatarStore = avatarStore, onOpenKonto = onManage, size = 56.dp)
                Spacer(Modifier.width(14.dp))
                Text(
                    if (status is AuthStatus.SignedIn) status.email else "Nicht angemeldet",
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Spacer(Modifier.height(16.dp))
            content()
        }
    }
}
