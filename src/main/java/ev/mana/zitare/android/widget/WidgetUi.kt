package ev.mana.zitare.android.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontFamily
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import ev.mana.zitare.android.MainActivity

/** Opens the zitare deep link for [slug] (handled by `MainActivity`). */
fun openQuoteAction(context: Context, slug: String): Action =
    actionStartActivity(Intent(Intent.ACTION_VIEW, Uri.parse("zitare://quote/$slug"), context, MainActivity::class.java))

/**
 * Fallback for when there is no quote slug to link to; the intent carries no data URI.
 */
fun openAppAction(context: Context): Action = actionStartActivity(Intent(context, MainActivity::class.java))

/**
 * The shared quote card: a label, the quote, its author, and an optional refresh affordance.
 * The whole card is tappable and runs [onClick].
 */
@Composable
fun QuoteCard(
    label: String,
    quoteText: String?,
    author: String?,
    onClick: Action,
    refresh: Action? = null,
) {
    // The outer column only adds a 6dp margin, so the rounded parchment panel sits inset from the
    // widget bounds.
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .padding(6.dp),
    ) {
        // Background and cornerRadius come before the 16dp padding, so the padding falls inside
        // the coloured panel and the click covers the whole padded area.
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .background(WidgetPalette.parchment)
                .cornerRadius(18.dp)
                .padding(16.dp)
                .clickable(onClick),
        ) {
            Row(
                modifier = GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    style = TextStyle(
                        color = ColorProvider(WidgetPalette.burgundy),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = FontFamily.Serif,
                    ),
                )
                // The weighted spacer takes the leftover row width and pushes the refresh link to
                // the right edge.
                Spacer(modifier = GlanceModifier.defaultWeight())
                // Only cards given a refresh action show the "Neu" link, and its own clickable
                // runs that refresh action.
                if (refresh != null) {
                    Text(
                        text = "Neu",
                        modifier = GlanceModifier
                            .clickable(refresh)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        style = TextStyle(color = ColorProvider(WidgetPalette.burgundy), fontSize = 13.sp),
                    )
                }
            }
            Spacer(modifier = GlanceModifier.height(10.dp))
            // A null quote text shows the muted placeholder and leaves out the author line, even
            // when an author is given.
            if (quoteText == null) {
                Text(
                    text = "Kein Zitat verfügbar.",
                    style = TextStyle(color = ColorProvider(WidgetPalette.muted), fontSize = 14.sp),
                )
            } else {
                // The quote gets a low opening mark in front, so Sein becomes „Sein, and it is
                // clipped to six lines.
                Text(
                    text = "„$quoteText",
                    style = TextStyle(
                        color = ColorProvider(WidgetPalette.ink),
                        fontSize = 16.sp,
                        fontFamily = FontFamily.Serif,
                    ),
                    maxLines = 6,
                )
                // The author line appears only for a non-null author, after an 8dp gap, with a
                // dash prefix and a one-line limit.
                if (author != null) {
                    Spacer(modifier = GlanceModifier.height(8.dp))
                    Text(
                        text = "— $author",
                        style = TextStyle(color = ColorProvider(WidgetPalette.muted), fontSize = 13.sp),
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
