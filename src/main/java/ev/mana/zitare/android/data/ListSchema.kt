/*
 * Builds a list's aggregate key by prefixing its id, e.g. "list:abc".
 */
package ev.mana.zitare.android.data

fun listAggregate(listId: String) = "list:$listId"
