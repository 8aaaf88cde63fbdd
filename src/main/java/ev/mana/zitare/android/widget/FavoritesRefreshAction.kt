package ev.mana.zitare.android.widget

import android.content.Context

import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/**
 * Der "Aktualisieren"-Knopf auf dem Favoriten-Widget: zeichnet das Widget
 * sofort neu und holt dabei ein neues zufälliges Lieblingszitat.
 */
class FavoritesRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // Updates only the widget with this glanceId; other placed favorites widgets keep their
        // quote.
        FavoritesQuoteWidget().update(context, glanceId)
    }
}
