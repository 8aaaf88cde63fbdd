/*
 * Renders onboarding by handing Zitare's brand, pages, callback and serif font to ManaOnboarding.
 */
package ev.mana.zitare.android.ui.screens

import androidx.compose.runtime.Composable
import ev.mana.ui.ManaOnboarding
import ev.mana.zitare.android.ui.theme.SerifFamily

@Composable
fun OnboardingOverlay(onDone: () -> Unit) {
    ManaOnboarding(ZitareOnboardingBrand, ZitareOnboardingPages, onDone, SerifFamily)
}
