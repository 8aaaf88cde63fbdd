/*
 * Reads the sample corpus through ZitareRepository against StubServer. It checks the quote list,
 * the daily quote, the taxonomy axes and detail, and the lookups by author, theme, place, epoch,
 * role and collection, along with search and filtering. It is a plain JUnit test, and the init
 * block starts the server before the repository field is built.
 */
package ev.mana.zitare.android.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubServer

class ZitareRepositoryTest {
    init { StubServer.start() }
    private val repo = ZitareRepository()

    @Test
    fun loadsEverySnapshotFileAndAnswersFromTheCorpus() = runBlocking {
        val quotes = repo.quotes()
        // Twelve is the number of quotes in SampleCorpus.
        assertEquals(12, quotes.size)
        assertTrue(repo.daily() in quotes)

        val axes = repo.axes()
        // These are the corpus languages in sorted order.
        assertEquals(listOf("de", "en", "la"), axes.languages)
        val detail = repo.quoteDetail("non-vitae-sed-scholae")!!
        assertEquals(listOf("de", "en"), detail.translations.map { it.language })
        assertEquals("Seneca", detail.author?.name)
        assertEquals(repo.quotesByAuthor("goethe").map { it.slug }, repo.author("goethe")!!.quotes)
        // Bildung and zeit are the corpus themes whose parent is weisheit.
        assertEquals(listOf("bildung", "zeit"), repo.theme("weisheit")!!.children.map { it.slug })
        // Weimar lies in Deutschland, so Goethe's and Schiller's quotes count for both.
        assertEquals(repo.quotesByRegion("deutschland").map { it.slug }, repo.place("deutschland")!!.quotes)
        // Antike covers Seneca, Horaz and Cicero, each with one quote.
        assertEquals(3, repo.epoch("antike")!!.quotes.size)
        assertEquals(repo.quotesByRole("philosoph").size, repo.role("philosoph")!!.quotes.size)
        assertEquals(4, repo.quotesForSlugs(repo.collection("erste-schritte")!!.quotes).size)

        // Neither Goethe text contains the word, so the quote text is not what matches. Schiller
        // shares Goethe's epoch, and his quote is not expected.
        assertEquals(listOf("edel-sei-der-mensch", "es-hoert-doch-jeder-nur"), repo.search("Goethe").map { it.slug }.sorted())
        assertEquals(listOf("der-mensch-spielt-nur"), repo.search("spielt").map { it.slug })
        val latinPoems = repo.filtered(FilterState(language = "la", form = "poem"))
        // Carpe-diem is the only Latin quote whose form is poem; the other two are a letter and a
        // speech.
        assertEquals(listOf("carpe-diem"), latinPoems.map { it.slug })
        // An empty filter returns every quote in the same order.
        assertEquals(quotes, repo.filtered(FilterState.EMPTY))
    }
}
