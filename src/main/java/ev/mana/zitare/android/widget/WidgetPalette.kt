package ev.mana.zitare.android.widget

import androidx.compose.ui.graphics.Color

/** Parchment palette used by the widgets. */
object WidgetPalette {
    /**
     * ARGB hex values, all fully opaque (alpha FF).
     */
    val parchment = Color(0xFFF9F7F0)
    val ink = Color(0xFF31261C)
    val burgundy = Color(0xFF8D3547)
    val muted = Color(0xFF786654)
}
