/*
 * Two building blocks for settings lists: a full-width row that runs onClick when tapped anywhere
 * on it, and a divider to sit between such rows. Both take their colours and text styles from
 * MaterialTheme, so they follow whatever scheme the surrounding theme provides.
 */
package ev.mana.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One tappable settings row: icon, title, optional subtitle, chevron. */
@Composable
fun ManaSettingsNavRow(icon: ImageVector, title: String, onClick: () -> Unit, subtitle: String? = null) {
    // clickable comes before padding, so the 12 dp vertical padding is part of the tap target and
    // of the ripple.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icons have a null contentDescription, so accessibility services read only the title
        // and subtitle.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column all width left after the icons and spacer, which pushes
        // the chevron to the trailing edge.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            // A null subtitle emits nothing, so the row shrinks to the title line.
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        // The auto-mirrored arrow flips in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The thin line between two settings rows. */
@Composable
fun ManaSettingsRowDivider() {
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
}
