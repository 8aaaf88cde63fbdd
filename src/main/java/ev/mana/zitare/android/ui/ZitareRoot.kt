/*
 * Builds the app's root UI. Until onboarding is marked seen it shows only the onboarding overlay;
 * after that it shows a Scaffold whose nav host maps every route to a screen. Route strings from
 * IntentBus, bottom-bar taps and screen callbacks all drive the same nav controller. The bottom
 * bar and the account avatar appear only while the current route is exactly one of the Tab routes.
 * Tab switches and IntentBus requests for Heute pop back to Heute, so switching between tabs does
 * not stack them.
 */
package ev.mana.zitare.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import ev.mana.ui.ManaAccountAvatarButton
import ev.mana.ui.ManaNavHost
import ev.mana.zitare.android.data.IntentBus
import ev.mana.zitare.android.ui.screens.AccountManageScreen
import ev.mana.zitare.android.ui.screens.AccountScreen
import ev.mana.zitare.android.ui.screens.HeuteScreen
import ev.mana.zitare.android.ui.screens.OnboardingOverlay
import ev.mana.zitare.android.ui.screens.ThemeScreen
import ev.mana.zitare.android.ui.screens.container
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun ZitareRoot() {
    val container = container()
    // Scope tied to this composition; it runs the suspending markSeen call from the overlay's
    // click callback.
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()

    // First run: onboarding before anything else.
    val onboardingSeen by container.onboarding.seen.collectAsState(initial = true)
    // The initial value of true keeps the overlay from flashing while the store loads. Because of
    // the early return, the IntentBus collector below only starts after onboarding is done.
    if (!onboardingSeen) {
        // Once markSeen makes the seen flow emit true, collectAsState recomposes this function and
        // the full UI replaces the overlay.
        OnboardingOverlay(onDone = { scope.launch { container.onboarding.markSeen() } })
        return
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // A null route (no entry yet) or any detail route gives false, which hides both the bottom bar
    // and the avatar button.
    val isTopLevel = Tab.entries.any { it.route == currentRoute }

    // Routes requested from outside the composition via IntentBus.
    LaunchedEffect(Unit) {
        // NavHost sets its graph later (in the Scaffold's layout pass): wait for its first entry.
        navController.currentBackStackEntryFlow.first()
        // Keyed on Unit, so the effect starts once and collects for as long as the root stays
        // composed.
        IntentBus.route.collect { route ->
            when {
                // Popping non-inclusively to Heute clears everything above it. launchSingleTop
                // then reuses the existing Heute entry instead of pushing a second one.
                route == Tab.HEUTE.route -> navController.navigate(route) {
                    popUpTo(Tab.HEUTE.route) { inclusive = false }
                    launchSingleTop = true
                }
                // For example, "echo?slug=abc" resets the stack to Heute and then pushes
                // "quote/abc", so Back from the quote returns to Heute.
                route.startsWith("echo?") -> {
                    val quote = route.substringAfter("slug=")
                    navController.navigate(Tab.HEUTE.route) {
                        popUpTo(Tab.HEUTE.route) { inclusive = false }
                        launchSingleTop = true
                    }
                    navController.navigate("quote/$quote")
                }
                // Any other route DeepLinkRouter resolves (quote, author, taxonomy, suchen) or
                // "einreichen" from shared text opens as given.
                else -> navController.navigate(route)
            }
        }
    }

    // Pushes a new entry on every call, with no popUpTo or single-top, so detail screens stack in
    // the order they were opened.
    val onOpen = { route: String -> navController.navigate(route) }
    val onBack: () -> Unit = { navController.popBackStack() }

    Scaffold(
        bottomBar = {
            if (isTopLevel) {
                NavigationBar(containerColor = MaterialTheme.colorScheme.background) {
                    Tab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Same stack rule as the Heute intent: at most Heute plus the
                                    // chosen tab stay below a tab. Tapping the current tab does
                                    // not push it again.
                                    popUpTo(Tab.HEUTE.route) { inclusive = false }
                                    launchSingleTop = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = tab.label) },
                            label = { Text(tab.label) },
                            colors = NavigationBarItemDefaults.colors(
                                indicatorColor = MaterialTheme.colorScheme.surfaceVariant,
                            ),
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            ManaNavHost(
                navController = navController,
                startDestination = Tab.HEUTE.route,
            ) {
                composable(Tab.HEUTE.route) { HeuteScreen(onOpen) }
                // A fresh route object is built each time this destination composes. Its invoke
                // receives the NavBackStackEntry passed to the composable lambda.
                composable(Tab.ERKUNDEN.route) { with(ZitareRootExploreRoute(onOpen)) { invoke(it) } }
                composable(Tab.LISTEN.route) { with(ZitareRootListsRoute(onOpen)) { invoke(it) } }
                composable(Tab.SUCHEN.route) { with(ZitareRootSearchRoute(onOpen)) { invoke(it) } }
                composable("einreichen") { with(ZitareRootSubmitRoute(onBack)) { invoke(it) } }
                // The {slug} segment is a path argument; this is also the destination the echo
                // branch pushes.
                composable("quote/{slug}") { with(ZitareRootQuoteDetailRoute(onOpen, onBack)) { invoke(it) } }
                composable("author/{slug}") { with(ZitareRootAuthorDetailRoute(onOpen, onBack)) { invoke(it) } }
                // Each kind gets its own "kind/{slug}" route, all drawn by ZitareRootEntityDetailRoute with the
                // kind passed in.
                listOf("theme", "region", "epoch", "role", "tag", "language", "collection")
                    .forEach { kind ->
                        composable("$kind/{slug}") { with(ZitareRootEntityDetailRoute(kind, onOpen, onBack)) { invoke(it) } }
                    }
                composable("list/{id}") { with(ZitareRootListDetailRoute(onOpen, onBack)) { invoke(it) } }
                // Konto needs the nav controller itself, not just onOpen, because its callbacks
                // open fixed routes.
                composable("konto") { kontoScreen(onBack, navController) }
                composable("konto-verwalten") { AccountManageScreen(onBack) }
                composable("erscheinungsbild") { ThemeScreen(onBack) }
                composable("feedback") { with(ZitareRootFeedbackRoute(onBack)) { invoke(it) } }
                composable("ueber") { with(ZitareRootAboutRoute(onBack)) { invoke(it) } }
            }
            // Konto entry point on the top-level tabs.
            if (isTopLevel) {
                // Drawn after the nav host in the same Box, so it sits above the tab content at
                // the top-end corner.
                ManaAccountAvatarButton(
                    auth = container.auth,
                    avatarStore = container.avatarStore,
                    onOpenKonto = { navController.navigate("konto") },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 8.dp, end = 12.dp),
                    size = 44.dp,
                )
            }
        }
    }

}

/** Konto with its ways to Einreichen, Konto verwalten, Aussehen, Feedback and Über. */
@Composable
private fun kontoScreen(onBack: () -> Unit, navController: NavController) {
    // Each action pushes its route on top of Konto, so Back from those screens returns here.
    AccountScreen(
        onBack = onBack,
        onSubmit = { navController.navigate("einreichen") },
        onManage = { navController.navigate("konto-verwalten") },
        onFeedback = { navController.navigate("feedback") },
        onAbout = { navController.navigate("ueber") },
        onTheme = { navController.navigate("erscheinungsbild") },
    )
}
