package ev.mana.zitare.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

// Top-level destinations.
enum class Dest(val route: String, val label: String, val icon: ImageVector) {
    /**
     * Declaration order fixes each entry's ordinal and the order of Dest.entries.
     */
    HEUTE("heute", "Heute", Icons.Filled.Home),
    ENTDECKEN("entdecken", "Entdecken", Icons.Filled.Search),
}
