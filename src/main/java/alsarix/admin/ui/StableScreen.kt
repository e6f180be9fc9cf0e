/*
 * Loads one stable through the admin endpoint for the owner the session is acting as, then shows
 * four tabs that all take the loaded StableDto and their own API. Until the stable arrives the
 * body shows a loading indicator, and a failed load shows its message instead. The back arrow
 * calls stopActingAs, which clears the acting owner. The snackbar host is handed to the herd-check
 * tab.
 */
package alsarix.admin.ui

import alsarix.admin.network.*
import alsarix.admin.session.SessionStore
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// One stable as its owner sees it; the back arrow stops acting as the owner.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StableScreen(
    stableId: String,
    session: SessionStore,
    stablesApi: StablesApi,
    variationApi: VariationApi,
    herdChecksApi: HerdChecksApi,
) {
    // With no acting owner, nothing is composed, because the admin request below needs that id.
    val ownerUserId = session.actingAsUserId ?: return
    // These three states are keyed on stableId, so opening another stable resets the data, the
    // error and the tab to the first.
    var stable by remember(stableId) { mutableStateOf<StableDto?>(null) }
    var error by remember(stableId) { mutableStateOf<String?>(null) }
    var tab by remember(stableId) { mutableStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    // The stable is fetched again when either the stable or the acting owner changes. A failure
    // with no message falls back to a generic error text.
    LaunchedEffect(stableId, ownerUserId) {
        runCatching { stablesApi.getAsAdmin(stableId, ownerUserId) }
            .onSuccess { stable = it }
            .onFailure { error = it.message ?: "Σφάλμα" }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stable?.name ?: "")
                        Text("Ως ${session.actingAsName}", style = MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = { IconButton(session::stopActingAs) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Πίσω") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // This local copy of the delegated state lets the else branch use the stable as
            // non-null after the null check.
            val s = stable
            when {
                // The error branch is checked first, and error is only reset when stableId
                // changes.
                error != null -> Text(error!!, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                s == null -> AmsLoadingIndicator()
                else -> {
                    TabRow(tab) {
                        listOf("Μεταβολές", "Σήμανση", "Καταχωρίσεις", "Έλεγχοι κοπαδιού").forEachIndexed { i, title -> Tab(tab == i, { tab = i }, text = { Text(title) }) }
                    }
                    // Indexes follow the order of the titles list above, and any index past 2
                    // falls to the herd-check tab.
                    when (tab) {
                        0 -> VariationsTab(s, variationApi)
                        1 -> TaggingTab(s, herdChecksApi)
                        2 -> EntriesTab(s, variationApi)
                        else -> HerdChecksTab(s, herdChecksApi, snackbar)
                    }
                }
            }
        }
    }
}
