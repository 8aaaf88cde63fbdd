package ev.mana.zitare.android.ui.screens

private object ListsDefaultKey : (Any?) -> Void? {
    /**
     * Ignores lazyKey and always returns null.
     */
    override fun invoke(lazyKey: Any?): Void? {
        return null
    }
}
