/*
 * Shows the submit screen for a navigation entry, using the stored back callback as the screen's
 * cancel action.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.SubmitScreen

internal class ZitareRootSubmitRoute(
    private val back: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        SubmitScreen(onCancel = back)
    }
}
