package ev.mana.zitare.android.data

/// The three colour modes the app supports.
enum class ThemeMode(val label: String) {
    /**
     * Labels hold the German display text, kept apart from constant names.
     */
    SYSTEM("Automatisch"),
    LIGHT("Hell"),
    DARK("Dunkel"),
}
