package ev.mana.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import ev.mana.core.auth.AuthClient

/** The account's avatar (or a person icon) as the way into Konto; reloads when the sign-in changes. */
@Composable
fun ManaAccountAvatarButton(auth: AuthClient, avatarStore: ManaAvatarImageStore, onOpenKonto: () -> Unit, modifier: Modifier = Modifier, size: Dp) {
    val status by auth.status.collectAsState()
    var avatar by remember { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(status) { avatar = avatarStore.load() }
    IconButton(onClick = onOpenKonto, modifier = modifier.size(size)) {
        val image = avatar
        if (image != null) Image(image, "Konto", Modifier.fillMaxSize().clip(CircleShape), contentScale = ContentScale.Crop)
        else Icon(Icons.Filled.AccountCircle, contentDescription = "Konto")
    }
}
