package ev.mana.zitare.android.ui.screens

private object ListsDefaultContentType : (Any?) -> Void? {
    /**
     * Ignores item and always returns null.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
