/*
 * Renders the random-quote widget. Each provideGlance call loads the quote list once and picks one
 * quote at random. It hands that quote to QuoteCard, where tapping the card opens the quote and
 * the refresh link runs RandomRefreshAction.
 */
package ev.mana.zitare.android.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.provideContent
import ev.mana.zitare.android.data.ZitareRepository
import kotlin.random.Random

/** A freshly drawn quote per update. "Neu" draws another without opening the app. */
class RandomQuoteWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // A repository failure and an empty list both end as null, so the card shows its
        // placeholder and a tap opens the app.
        val shown = runCatching { ZitareRepository().quotes().randomOrNull(Random) }.getOrNull()
        provideContent {
            QuoteCard(
                label = "Zufallszitat",
                quoteText = shown?.text,
                author = shown?.authorName,
                onClick = shown?.let { openQuoteAction(context, it.slug) } ?: openAppAction(context),
                refresh = actionRunCallback<RandomRefreshAction>(),
            )
        }
    }
}
