/*
 * Lists the four top-level destinations, each with a navigation route string, a German label and a
 * filled Material icon.
 */
package ev.mana.zitare.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

// Top-level destinations.
enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    /**
     * Declaration order fixes each entry's ordinal and the order of Tab.entries.
     */
    HEUTE("heute", "Heute", Icons.Filled.Home),
    /**
     * Route strings are lowercase forms of the labels, and each entry has its own.
     */
    ERKUNDEN("erkunden", "Erkunden", Icons.Filled.Explore),
    LISTEN("listen", "Listen", Icons.Filled.Bookmark),
    SUCHEN("suchen", "Suchen", Icons.Filled.Search),
}
