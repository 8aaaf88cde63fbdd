/*
 * Shows an entity detail screen whose kind is fixed when the route is built, so one class can
 * serve several destinations that differ only in kind.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.EntityDetailScreen

internal class ZitareRootEntityDetailRoute(
    private val kind: String,
    private val open: (String) -> Unit,
    private val back: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The slug is read from each entry, and a missing argument arrives as an empty string.
        EntityDetailScreen(
            kind = kind,
            slug = entry.arguments?.getString("slug").orEmpty(),
            onOpen = open,
            onBack = back,
        )
    }
}
