/*
 * Handles the card's "Neu" tap by rerunning the random-quote widget's update for the tapped widget
 * id.
 */
package ev.mana.zitare.android.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Redraws the random-quote widget in place. */
class RandomRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // The update runs provideGlance again, which draws a fresh random quote.
        RandomQuoteWidget().update(context, glanceId)
    }
}
