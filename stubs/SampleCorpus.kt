// Sample corpus for the snapshot stand-in (SnapshotStub.kt): a dozen public-domain quotes in German,
// English and Latin with their authors and taxonomy. SnapshotStub derives every snapshot file from it.
package stubs

import ev.mana.zitare.android.data.QuoteSource
import ev.mana.zitare.android.data.Translation

class Place(val slug: String, val name: String, val kind: String, val parent: String? = null, val countryCode: String? = null, val nameNative: String? = null)
class Epoch(val slug: String, val name: String, val from: Int, val to: Int, val description: String)
class Entity(val slug: String, val name: String, val parent: String? = null, val description: String? = null)
class Author(
    val slug: String, val name: String, val born: Int, val died: Int, val language: String, val description: String,
    val wikidata: String, val places: Map<String, String>, val epochs: List<String>, val roles: List<String>, val nameNative: String? = null,
)
class SampleQuote(
    val slug: String, val author: String, val language: String, val form: String, val text: String,
    val themes: List<String>, val tags: List<String>, val source: QuoteSource,
    val translations: List<Translation> = emptyList(), val context: String? = null,
)

object SampleCorpus {
    val places = listOf(
        Place("deutschland", "Deutschland", "country", countryCode = "DE"),
        Place("weimar", "Weimar", "city", "deutschland"),
        Place("frankfurt", "Frankfurt am Main", "city", "deutschland"),
        Place("marbach", "Marbach am Neckar", "city", "deutschland"),
        Place("goettingen", "Göttingen", "city", "deutschland"),
        Place("koenigsberg", "Königsberg", "city", nameNative = "Kaliningrad"),
        Place("england", "England", "country", countryCode = "GB"),
        Place("london", "London", "city", "england"),
        Place("philadelphia", "Philadelphia", "city", countryCode = "US"),
        Place("rom", "Rom", "city", countryCode = "IT", nameNative = "Roma"),
    )
    val epochs = listOf(
        Epoch("antike", "Antike", -800, 500, "Griechische und römische Welt."),
        Epoch("renaissance", "Renaissance", 1400, 1650, "Wiedergeburt der Künste."),
        Epoch("aufklaerung", "Aufklärung", 1680, 1800, "Zeitalter der Vernunft."),
        Epoch("klassik", "Weimarer Klassik", 1786, 1832, "Goethe und Schiller in Weimar."),
        Epoch("romantik", "Romantik", 1795, 1848, "Gefühl, Natur und Ironie."),
    )
    val roles = listOf(
        Entity("dichter", "Dichter"), Entity("philosoph", "Philosoph"), Entity("dramatiker", "Dramatiker"),
        Entity("schriftstellerin", "Schriftstellerin"), Entity("staatsmann", "Staatsmann"), Entity("naturforscher", "Naturforscher"),
    )
    val themes = listOf(
        Entity("weisheit", "Weisheit", description = "Was man vom Leben lernt."),
        Entity("bildung", "Bildung", "weisheit", "Lernen und Verstehen."),
        Entity("mensch", "Mensch", description = "Wesen und Würde des Menschen."),
        Entity("zeit", "Zeit", "weisheit"),
        Entity("freiheit", "Freiheit"),
        Entity("liebe", "Liebe"),
        Entity("politik", "Politik"),
    )
    val tags = listOf(Entity("bekannt", "Bekannt"), Entity("ironie", "Ironie"), Entity("vernunft", "Vernunft"), Entity("buehne", "Bühne"))

    val authors = listOf(
        Author("goethe", "Johann Wolfgang von Goethe", 1749, 1832, "de", "Dichter und Naturforscher.", "Q5879",
            mapOf("frankfurt" to "born_in", "weimar" to "worked_in"), listOf("klassik"), listOf("dichter", "naturforscher")),
        Author("schiller", "Friedrich Schiller", 1759, 1805, "de", "Dichter, Dramatiker und Historiker.", "Q22670",
            mapOf("marbach" to "born_in", "weimar" to "died_in"), listOf("klassik"), listOf("dichter", "dramatiker")),
        Author("lichtenberg", "Georg Christoph Lichtenberg", 1742, 1799, "de", "Physiker und Aphoristiker.", "Q76485",
            mapOf("goettingen" to "worked_in"), listOf("aufklaerung"), listOf("naturforscher")),
        Author("kant", "Immanuel Kant", 1724, 1804, "de", "Philosoph der Aufklärung.", "Q9312",
            mapOf("koenigsberg" to "lived_in"), listOf("aufklaerung"), listOf("philosoph")),
        Author("shakespeare", "William Shakespeare", 1564, 1616, "en", "Dramatiker und Dichter.", "Q692",
            mapOf("london" to "worked_in"), listOf("renaissance"), listOf("dramatiker", "dichter")),
        Author("austen", "Jane Austen", 1775, 1817, "en", "Romanautorin.", "Q36322",
            mapOf("england" to "lived_in"), listOf("romantik"), listOf("schriftstellerin")),
        Author("franklin", "Benjamin Franklin", 1706, 1790, "en", "Drucker, Forscher und Staatsmann.", "Q34969",
            mapOf("philadelphia" to "worked_in"), listOf("aufklaerung"), listOf("staatsmann", "naturforscher")),
        Author("seneca", "Seneca", -4, 65, "la", "Stoischer Philosoph.", "Q2054",
            mapOf("rom" to "worked_in"), listOf("antike"), listOf("philosoph"), "Lucius Annaeus Seneca"),
        Author("horaz", "Horaz", -65, -8, "la", "Römischer Dichter.", "Q6197",
            mapOf("rom" to "worked_in"), listOf("antike"), listOf("dichter"), "Quintus Horatius Flaccus"),
        Author("cicero", "Cicero", -106, -43, "la", "Redner und Staatsmann.", "Q1541",
            mapOf("rom" to "worked_in"), listOf("antike"), listOf("staatsmann", "philosoph"), "Marcus Tullius Cicero"),
    )

    val quotes = listOf(
        SampleQuote("es-hoert-doch-jeder-nur", "goethe", "de", "aphorism", "Es hört doch jeder nur, was er versteht.",
            listOf("weisheit"), listOf("bekannt"), QuoteSource("book", "Maximen und Reflexionen", 1833),
            listOf(Translation("en", "Everyone hears only what he understands."))),
        SampleQuote("edel-sei-der-mensch", "goethe", "de", "poem", "Edel sei der Mensch, hilfreich und gut! Denn das allein unterscheidet ihn von allen Wesen, die wir kennen.",
            listOf("mensch"), listOf("bekannt"), QuoteSource("poem", "Das Göttliche", 1783)),
        SampleQuote("der-mensch-spielt-nur", "schiller", "de", "letter", "Der Mensch spielt nur, wo er in voller Bedeutung des Worts Mensch ist, und er ist nur da ganz Mensch, wo er spielt.",
            listOf("mensch", "freiheit"), listOf(), QuoteSource("letter", "Über die ästhetische Erziehung des Menschen", 1795),
            context = "Fünfzehnter Brief der Briefe an den Prinzen von Augustenburg."),
        SampleQuote("es-muss-anders-werden", "lichtenberg", "de", "aphorism", "Ich weiß nicht, ob es besser wird, wenn es anders wird; aber so viel kann ich sagen: es muss anders werden, wenn es gut werden soll.",
            listOf("politik"), listOf("ironie"), QuoteSource("book", "Sudelbücher", 1800)),
        SampleQuote("habe-mut", "kant", "de", "prose", "Habe Mut, dich deines eigenen Verstandes zu bedienen!",
            listOf("freiheit", "bildung"), listOf("vernunft", "bekannt"), QuoteSource("essay", "Beantwortung der Frage: Was ist Aufklärung?", 1784),
            listOf(Translation("en", "Have courage to use your own understanding!"))),
        SampleQuote("all-the-worlds-a-stage", "shakespeare", "en", "verse", "All the world's a stage, and all the men and women merely players.",
            listOf("mensch"), listOf("buehne", "bekannt"), QuoteSource("play", "As You Like It", 1599),
            listOf(Translation("de", "Die ganze Welt ist Bühne, und alle Fraun und Männer bloße Spieler.", "August Wilhelm Schlegel"))),
        SampleQuote("the-better-part-of-valour", "shakespeare", "en", "dialogue", "The better part of valour is discretion.",
            listOf("weisheit"), listOf("buehne", "ironie"), QuoteSource("play", "Henry IV, Part 1", 1597)),
        SampleQuote("a-truth-universally-acknowledged", "austen", "en", "prose", "It is a truth universally acknowledged, that a single man in possession of a good fortune, must be in want of a wife.",
            listOf("liebe"), listOf("ironie", "bekannt"), QuoteSource("novel", "Pride and Prejudice", 1813)),
        SampleQuote("lost-time-is-never-found", "franklin", "en", "aphorism", "Lost time is never found again.",
            listOf("zeit"), listOf(), QuoteSource("book", "Poor Richard's Almanack", 1748)),
        SampleQuote("non-vitae-sed-scholae", "seneca", "la", "letter", "Non vitae, sed scholae discimus.",
            listOf("bildung"), listOf("ironie"), QuoteSource("letter", "Epistulae morales ad Lucilium", 65),
            listOf(Translation("de", "Nicht für das Leben, sondern für die Schule lernen wir."), Translation("en", "We learn not for life but for school.")),
            "Seneca tadelt die Philosophenschulen; das Sprichwort kehrte den Satz später um."),
        SampleQuote("carpe-diem", "horaz", "la", "poem", "Carpe diem, quam minimum credula postero.",
            listOf("zeit"), listOf("bekannt"), QuoteSource("poem", "Carmina I, 11", -23),
            listOf(Translation("de", "Pflücke den Tag und vertraue möglichst wenig dem folgenden."))),
        SampleQuote("o-tempora-o-mores", "cicero", "la", "speech", "O tempora, o mores!",
            listOf("politik"), listOf("bekannt"), QuoteSource("speech", "In Catilinam I", -63)),
    )

    val collections = listOf(
        Entity("erste-schritte", "Erste Schritte", description = "Bekannte Sätze für den Anfang.") to
            listOf("habe-mut", "carpe-diem", "all-the-worlds-a-stage", "es-hoert-doch-jeder-nur"),
    )
}
