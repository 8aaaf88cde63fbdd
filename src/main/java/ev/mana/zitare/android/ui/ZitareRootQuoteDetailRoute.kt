/*
 * Shows a quote detail screen for a navigation entry, forwarding the stored open and back
 * callbacks unchanged.
 */
package ev.mana.zitare.android.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import ev.mana.zitare.android.ui.screens.QuoteDetailScreen

internal class ZitareRootQuoteDetailRoute(
    private val open: (String) -> Unit,
    private val back: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing "slug" argument or arguments bundle reaches the screen as an empty string,
        // never null.
        QuoteDetailScreen(
            slug = entry.arguments?.getString("slug").orEmpty(),
            onOpen = open,
            onBack = back,
        )
    }
}
