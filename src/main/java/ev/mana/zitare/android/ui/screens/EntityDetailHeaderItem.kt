package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.components.EntityHeader
import ev.mana.zitare.android.ui.components.SectionLabel

@Composable
private fun LazyItemScope.EntityDetailHeaderItem(
    titleState: MutableState<String>,
    subtitleState: MutableState<String>,
    metaState: MutableState<String>,
    descriptionState: MutableState<String>,
    quotesState: MutableState<List<Quote>>,
) {
    // Reading each state's value here makes this item recompose whenever any of the four texts
    // changes.
    EntityHeader(
        title = titleState.value,
        subtitle = subtitleState.value,
        meta = metaState.value,
        description = descriptionState.value,
    )
    Spacer(modifier = Modifier.height(8.dp))
    // The count follows quotesState, so an empty list still shows the label as "Zitate (0)".
    SectionLabel("Zitate (${quotesState.value.size})")
    Spacer(modifier = Modifier.height(6.dp))
}
