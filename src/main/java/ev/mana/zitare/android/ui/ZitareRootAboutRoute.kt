/*
 * Shows the about screen for one navigation entry, handing the stored back callback straight
 * through as the screen's back action.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.AboutScreen

internal class ZitareRootAboutRoute(
    private val back: () -> Unit,
) {
    /**
     * As a member extension, invoke needs this route and an AnimatedContentScope as receivers, for
     * example with(route) { invoke(entry) } inside animated content.
     */
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        AboutScreen(onBack = back)
    }
}
