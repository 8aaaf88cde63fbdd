package ev.mana.zitare.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ev.mana.zitare.android.data.ListState

/**
 * Zeileninhalt der Listen-Seite: zeigt die Liste an Position `index` und öffnet sie beim Antippen.
 */
class ListItemContent(
    private val items: List<ListState>,
    private val onOpen: (ListState) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val list = items[index]
        // Keyed on onOpen and the row's list, so ListRow gets the same click lambda each
        // recomposition unless either changes.
        val onClick = remember(onOpen, list) { { onOpen(list) } }
        ListRow(list, onClick)
    }
}
