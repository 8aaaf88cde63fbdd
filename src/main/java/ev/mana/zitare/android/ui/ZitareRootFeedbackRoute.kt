/*
 * Shows the feedback screen for a navigation entry, with the stored back callback as the screen's
 * back action.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.FeedbackScreen

internal class ZitareRootFeedbackRoute(
    private val back: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        FeedbackScreen(onBack = back)
    }
}
