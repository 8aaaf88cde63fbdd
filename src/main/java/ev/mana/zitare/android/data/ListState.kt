/*
 * Immutable list record whose fields all have defaults, so ListState() with no arguments builds an
 * empty, private list of kind custom.
 */
package ev.mana.zitare.android.data

data class ListState(
    val id: String = "",
    val userId: String = "",
    val title: String = "",
    val kind: String = "custom",
    val isDefault: Boolean = false,
    val items: List<String> = emptyList(),
    val visibility: String = "private",
    val sortOrder: Int = 0,
    val createdAt: String = "",
    val updatedAt: String? = null,
    val deletedAt: String? = null,
) {
    val isFavorites: Boolean get() = kind == "favorites"
    /**
     * Any non-null deletedAt counts as deleted, even an empty string.
     */
    val isDeleted: Boolean get() = deletedAt != null
}
