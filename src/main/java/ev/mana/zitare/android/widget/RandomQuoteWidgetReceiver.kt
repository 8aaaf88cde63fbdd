/*
 * Connects the platform widget receiver to a RandomQuoteWidget, which supplies the widget's
 * content.
 */
package ev.mana.zitare.android.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class RandomQuoteWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = RandomQuoteWidget()
}
