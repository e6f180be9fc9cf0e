package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

// The stable's animal entries, the pending ones first, with the view, edit and delete dialogs.
@Composable
fun EntriesTab(stable: StableDto, api: VariationApi) {
    val scope = rememberCoroutineScope()
    var entries by keep<List<PendingAnimalEntryDto>>(emptyList())
    var error by keep<String?>(null)
    val viewingEntry = keep<PendingAnimalEntryDto?>(null)
    val editing = keep<PendingAnimalEntryDto?>(null)
    val deleteConfirm = keep<PendingAnimalEntryDto?>(null)
    LaunchedEffect(stable.id) {
        runCatching { api.listEntries(stable.id) }.onSuccess { entries = it }.onFailure { error = it.message }
    }
    val (pending, registered) = entries.partition { it.status == "pending" }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        for ((part, isPending) in listOf(pending to true, registered to false)) {
            items(part.size, IndexedItemKey({ (it as PendingAnimalEntryDto).id }, part), ItemContentTypeAdapter(NullItemKey, part)) {
                PendingEntryItem(part, isPending, viewingEntry, editing, deleteConfirm).invoke(this, it)
            }
        }
    }
    viewingEntry.value?.let { e ->
        AmsDialog(e.tag, { viewingEntry.value = null }) {
            Text("Είδος: ${e.species}\nΦύλο: ${e.sex}\nΓέννηση: ${e.birthDate}\nΚατάσταση: ${if (e.status == "pending") "Σε εκκρεμότητα" else "Καταγράφηκε"}")
        }
    }
    editing.value?.let { e ->
        var draft by remember(e) { mutableStateOf(e) }
        var failure by remember(e) { mutableStateOf<String?>(null) }
        AmsDialog("Επεξεργασία ${e.tag}", { editing.value = null }, {
            scope.launch {
                runCatching { api.updateEntry(stable.id, draft) }
                    .onSuccess { u -> entries = entries.map { if (it.id == u.id) u else it }; editing.value = null }
                    .onFailure { failure = it.message }
            }
        }) {
            Column {
                OutlinedTextField(draft.tag, { draft = draft.copy(tag = it) }, label = { Text("Ενώτιο") }, singleLine = true)
                OutlinedTextField(draft.species, { draft = draft.copy(species = it) }, label = { Text("Είδος") }, singleLine = true)
                OutlinedTextField(draft.sex, { draft = draft.copy(sex = it) }, label = { Text("Φύλο") }, singleLine = true)
                OutlinedTextField(draft.birthDate, { draft = draft.copy(birthDate = it) }, label = { Text("Γέννηση") }, singleLine = true)
                failure?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
    deleteConfirm.value?.let { e ->
        ConfirmDialog("Διαγραφή της καταχώρισης ${e.tag};", {
            deleteConfirm.value = null
            scope.launch {
                runCatching { api.deleteEntry(stable.id, e.id) }.onSuccess { entries = entries - e }.onFailure { error = it.message }
            }
        }, { deleteConfirm.value = null })
    }
}
