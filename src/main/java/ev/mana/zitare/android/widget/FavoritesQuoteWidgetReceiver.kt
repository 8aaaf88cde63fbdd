/*
 * Connects FavoritesQuoteWidget to the system's widget broadcasts through Glance's receiver.
 */
package ev.mana.zitare.android.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class FavoritesQuoteWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = FavoritesQuoteWidget()
}
