/*
 * Keeps the stable's list, the error, the selected card and the application awaiting delete
 * confirmation in keep(...) states. The selection and deleteConfirm states are handed to each
 * item's content so its cards can set them. A non-null deleteConfirm is what opens the dialog at
 * the bottom.
 */
package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

// The stable's tag applications: a tap selects a card, and delete asks first, then reloads the list.
@Composable
fun TaggingTab(stable: StableDto, api: HerdChecksApi) {
    val scope = rememberCoroutineScope()
    var list by keep<List<TagApplicationDto>>(emptyList())
    var error by keep<String?>(null)
    val selected = keep<TagApplicationDto?>(null)
    val deleteConfirm = keep<TagApplicationDto?>(null)
    // On failure the previous list stays and only the message is set.
    suspend fun load() = runCatching { api.listTagApplications(stable.id) }.onSuccess { list = it }.onFailure { error = it.message }
    LaunchedEffect(stable.id) { load() }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        // Items are keyed by application id over the current list.
        items(list.size, IndexedItemKey({ (it as TagApplicationDto).id }, list), IndexedContentType(DefaultItemKey, list)) {
            TaggingTabItemContent(list, stable.operations, selected.value, selected, deleteConfirm)(this, it)
        }
    }
    deleteConfirm.value?.let { t ->
        ConfirmDialog("Διαγραφή της αίτησης σήμανσης του ${t.animalTag};", {
            // The dialog is closed before the request starts, so it cannot be confirmed a second
            // time while the delete runs.
            deleteConfirm.value = null
            scope.launch {
                runCatching { api.deleteTagApplication(stable.id, t.id) }.onFailure { error = it.message }
                // The reload runs even after a failed delete, so the list shows what the server
                // holds.
                load()
            }
        }, { deleteConfirm.value = null })
    }
}
