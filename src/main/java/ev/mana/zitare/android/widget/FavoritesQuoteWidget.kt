/*
 * Widget that picks one quote before composing and shows it in a QuoteCard. The pick comes from
 * the app container's favorites list. The card's refresh button runs FavoritesRefreshAction, which
 * calls update and so runs provideGlance again, drawing a new random pick.
 */
package ev.mana.zitare.android.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent

import ev.mana.zitare.android.ZitareApp

/**
 * Zeigt ein zufälliges Lieblingszitat und bietet einen
 * Aktualisieren-Knopf (FavoritesRefreshAction) zum sofortigen Weiterblättern.
 */
class FavoritesQuoteWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Zufälliges Zitat aus der Favoritenliste, ohne Favoriten das Tageszitat.
        val quote = runCatching {
            val container = (context.applicationContext as ZitareApp).container
            // Only the first list flagged isFavorites is used, even if several exist.
            val favList = container.lists.lists().firstOrNull { it.isFavorites }
            val slugs = favList?.items.orEmpty()
            // For items ["a", "b"], either slug may come back. A missing list or empty items
            // yields null, and the daily quote is used instead.
            val pick = slugs.randomOrNull()
            if (pick != null) container.repo.bySlug(pick) else container.repo.daily()
        }.getOrNull()
        provideContent {
            QuoteCard(
                label = "Favorit",
                quoteText = quote?.text,
                author = quote?.authorName,
                onClick = if (quote != null) openQuoteAction(context, quote.slug) else openAppAction(context),
                refresh = actionRunCallback<FavoritesRefreshAction>(actionParametersOf()),
            )
        }
    }
}
