/*
 * Checks, under Robolectric, that DeepLinkRouter.resolve maps custom-scheme and web links to route
 * strings or null, and that the app name and the widget info XML resolve to their expected value
 * and entry name.
 */
package ev.mana.zitare.android.data

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import ev.mana.zitare.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkRouterTest {
    /**
     * Uri.parse is an Android framework call, which is why the class runs under
     * RobolectricTestRunner.
     */
    private fun route(link: String) = DeepLinkRouter.resolve(Uri.parse(link))

    @Test fun customSchemeAndWebPathsResolveToRoutes() {
        assertEquals("quote/carpe", route("zitare://quote/carpe"))
        // The link's first segment need not match the route name: place gives region, sprache
        // gives language and explore gives suchen.
        assertEquals("region/rom", route("zitare://place/rom"))
        assertEquals("author/goethe", route("https://zitare.example/a/goethe"))
        assertEquals("language/de", route("https://zitare.example/sprache/de"))
        assertEquals("suchen", route("https://zitare.example/explore"))
        // Null is expected for an empty quote slug, an unknown host, the web path heute and an
        // author path with no slug.
        assertNull(route("zitare://quote/"))
        assertNull(route("zitare://unknown/x"))
        assertNull(route("https://zitare.example/heute"))
        assertNull(route("https://zitare.example/a"))
    }

    @Test fun appResourcesKeepTheFirstCommitsIds() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Zitare", context.getString(R.string.app_name))
        assertEquals("favorites_quote_widget_info", context.resources.getResourceEntryName(R.xml.favorites_quote_widget_info))
    }
}
