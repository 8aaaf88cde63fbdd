/*
 * Home-screen widget that fetches the daily quote each time Glance renders it and shows it in a
 * QuoteCard that opens that quote when tapped.
 */
package ev.mana.zitare.android.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

import ev.mana.zitare.android.data.ZitareRepository

class DailyQuoteWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Any failure during the fetch becomes null, so the card still renders, without text and
        // with a tap that opens the app.
        val quote = runCatching { ZitareRepository().daily() }.getOrNull()
        provideContent {
            QuoteCard(
                label = "Tageszitat",
                quoteText = quote?.text,
                author = quote?.authorName,
                onClick = if (quote != null) openQuoteAction(context, quote.slug) else openAppAction(context),
            )
        }
    }
}
