/*
 * Shows one list's detail screen for a navigation entry, forwarding the stored open and back
 * callbacks.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.ListDetailScreen

internal class ZitareRootListDetailRoute(
    private val open: (String) -> Unit,
    private val back: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The list id is read from the "id" argument, not "slug", and a missing value becomes an
        // empty string.
        ListDetailScreen(
            listId = entry.arguments?.getString("id").orEmpty(),
            onOpen = open,
            onBack = back,
        )
    }
}
