/*
 * Defines the German onboarding content as plain constants, a brand name and two pages with a
 * headline and three icon rows each, which OnboardingOverlay passes to ManaOnboarding.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Lock
import ev.mana.ui.ManaOnboardingPage
import ev.mana.ui.ManaOnboardingRow

/** Named content for the Mana onboarding — [ManaOnboarding] renders it. */
const val ZitareOnboardingBrand = "Zitare"

/**
 * The list is passed unchanged to ManaOnboarding, and each row is built positionally from two
 * strings, a short label then a sentence, followed by an icon. MenuBook comes from the
 * auto-mirrored icon set, which flips in right-to-left layouts, while the other five icons come
 * from Icons.Filled.
 */
val ZitareOnboardingPages = listOf(
    ManaOnboardingPage(
        headline = "Zitate als Gemeingut",
        rows = listOf(
            ManaOnboardingRow("Kein Produkt", "Zitate gehören allen, frei zugänglich.", Icons.AutoMirrored.Filled.MenuBook),
            ManaOnboardingRow("Mit Herkunft", "Urheberin, Quelle, Einordnung — nachprüfbar.", Icons.Filled.CheckCircle),
            ManaOnboardingRow("Ohne Auswertung", "Kein Tracking, keine Werbung.", Icons.Filled.Lock),
        ),
    ),
    ManaOnboardingPage(
        headline = "Was du hier kannst",
        rows = listOf(
            ManaOnboardingRow("Lesen, auch offline", "Der ganze Korpus auf dem Gerät.", Icons.Filled.AutoStories),
            ManaOnboardingRow("Erkunden", "Themen, Orte, Epochen, Personen.", Icons.Filled.Explore),
            ManaOnboardingRow("Sammeln", "Eigene Listen mit Lieblingszitaten.", Icons.Filled.Bookmark),
        ),
    ),
)
