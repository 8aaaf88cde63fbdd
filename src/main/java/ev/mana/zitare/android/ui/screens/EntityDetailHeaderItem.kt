/*
 * Renders the top item of an entity's detail list: the entity header, then a label counting the
 * quotes, with fixed vertical gaps between and after.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.EntityHeader
import ev.mana.zitare.android.ui.components.SectionLabel

@Composable
internal fun LazyItemScope.EntityDetailHeaderItem(
    title: String,
    subtitle: String?,
    meta: String?,
    description: String?,
    quotes: List<Quote>,
) {
    // Nullable fields are passed through unchanged, so EntityHeader decides how null parts are
    // shown.
    EntityHeader(
        title = title,
        subtitle = subtitle,
        meta = meta,
        description = description,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // An empty list still shows the label as "Zitate (0)".
    SectionLabel("Zitate (${quotes.size})")
    Spacer(modifier = Modifier.height(6.dp))
}
