/*
 * Shows the search screen for a navigation entry, passing the stored open callback, which takes
 * one string, as its open action.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.SearchScreen

internal class ZitareRootSearchRoute(
    private val open: (String) -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SearchScreen(onOpen = open)
    }
}
