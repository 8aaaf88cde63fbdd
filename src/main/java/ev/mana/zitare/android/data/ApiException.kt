/*
 * Carries the full response body; the message shows 200 characters.
 */
package ev.mana.zitare.android.data

class ApiException(
    val status: Int,
    val body: String,
) : Exception("HTTP $status: ${body.take(200)}")
