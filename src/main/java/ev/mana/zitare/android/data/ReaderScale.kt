/*
 * Five reader sizes, each pairing a German display label with a multiplier; MEDIUM's 1.0 is the
 * neutral factor.
 */
package ev.mana.zitare.android.data

enum class ReaderScale(val label: String, val factor: Float) {
    EXTRA_SMALL("Sehr klein", 0.85f),
    SMALL("Klein", 0.92f),
    MEDIUM("Mittel", 1.0f),
    LARGE("Groß", 1.12f),
    EXTRA_LARGE("Sehr groß", 1.28f),
}
