/*
 * Shared Compose pieces for the zitare screens: chips and a wrapping chip row, a tappable compact
 * quote card, a detail-page header, status texts and a section label. Quote text takes its size
 * from quoteStyle, which multiplies a base style by the LocalReaderScale factor that MainActivity
 * provides. EntityHeader passes descriptions through reflow, so text with hard line breaks reads
 * as normal paragraphs.
 */
package ev.mana.zitare.android.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.zitare.android.data.Quote
import ev.mana.zitare.android.ui.theme.LocalReaderScale
import ev.mana.zitare.android.ui.theme.SerifFamily

/** Auswahl- oder Link-Chip; ohne onClick nur Anzeige. */
@Composable
fun Chip(label: String, selected: Boolean = false, onClick: (() -> Unit)? = null) {
    // FilterChip needs a non-null handler, so a chip without onClick still reacts to taps, but the
    // tap does nothing.
    FilterChip(selected = selected, onClick = { onClick?.invoke() }, label = { Text(label) })
}

/** Chips, die in die nächste Zeile umbrechen. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChipFlow(content: @Composable () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/** Zitat als kurze Zeile (höchstens drei Zeilen Text, darunter der Autor); Tippen öffnet es. */
@Composable
fun CompactQuoteRow(quote: Quote, selected: Boolean = false, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = if (selected) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.padding(12.dp)) {
            // Quotes longer than three lines are cut off with an ellipsis.
            Text(quote.text, style = quoteStyle(MaterialTheme.typography.bodyLarge), fontFamily = SerifFamily, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // A quote without an author shows only its text.
            quote.authorName?.let {
                Text("— $it", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/** Kopf einer Detailseite: Titel, Unterzeile, Meta-Zeile, Beschreibung. */
@Composable
fun EntityHeader(title: String, subtitle: String?, meta: String?, description: String?) {
    // The Texts are emitted with no container of their own, so the caller's layout decides how
    // they stack.
    Text(title, style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary, fontFamily = SerifFamily)
    subtitle?.let { Text(it, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    meta?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    // A blank or null description is skipped, spacer included.
    description?.takeIf { it.isNotBlank() }?.let {
        Spacer(Modifier.height(8.dp))
        // Example: "a\nb\n\n c " is trimmed, split at the blank line into "a\nb" and " c", then
        // whitespace is collapsed inside each part, giving "a b\n\nc".
        Text(reflow(it), style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun ErrorText(message: String) {
    // Uses the theme's error colour and adds no layout of its own.
    Text(message, color = MaterialTheme.colorScheme.error)
}

@Composable
fun LoadingText() {
    Text("Lädt …", color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
fun SectionLabel(text: String) {
    Text(text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
}

/** Zitat-Textstil, skaliert mit der gewählten Lesegröße (LocalReaderScale). */
@Composable
fun quoteStyle(base: TextStyle): TextStyle {
    val scale = LocalReaderScale.current
    // fontSize and lineHeight are scaled together so that enlarged lines keep their spacing; 16 sp
    // with a factor of 1.25 becomes 20 sp.
    return base.copy(fontSize = base.fontSize * scale, lineHeight = base.lineHeight * scale)
}

/** Harte Zeilenumbrüche innerhalb eines Absatzes werden zu Leerzeichen; Leerzeilen trennen Absätze. */
fun reflow(text: String): String =
    text.trim().split(Regex("\\n\\s*\\n")).joinToString("\n\n") { it.trim().replace(Regex("\\s+"), " ") }
