/*
 * Fetches a stable's variations once per stable id and shows each as a filter chip. Choosing one
 * lists its animals below: handover animals go through one row content, and every other type goes
 * through the removal row content. Rows report results through onChanged, which swaps in the
 * returned variation by id. They also share states for the busy row, the last error, the animal
 * whose death date is being edited and the animal whose details are shown. The last two of these
 * open the dialogs composed after the list.
 */
package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Maps server type names to chip labels, and an unknown type shows its raw name.
 */
private val VariationTypes = mapOf("handover" to "Παράδοση", "removal" to "Απομάκρυνση", "death" to "Θάνατος")

// The stable's variations; the chosen one's animals follow, each kind through its own row class.
@Composable
fun VariationsTab(stable: StableDto, api: VariationApi) {
    val scope = rememberCoroutineScope()
    var variations by keep<List<VariationDto>>(emptyList())
    var chosenId by keep<String?>(null)
    // These four states are passed down to the row contents. This function reads actionError for
    // the message line, and editDateFor and detailAnimal to open the dialogs.
    val busyId = keep<String?>(null)
    val actionError = keep<String?>(null)
    val editDateFor = keep<AnimalDto?>(null)
    val detailAnimal = keep<AnimalDto?>(null)
    val unknownErr = "Άγνωστο σφάλμα"
    LaunchedEffect(stable.id) {
        // If the first load fails, the list stays empty and the message shows under the chips.
        runCatching { api.list(stable.id) }.onSuccess { variations = it }.onFailure { actionError.value = it.message ?: unknownErr }
    }
    // Results that are not a VariationDto are ignored. For example, if a row returns variation v2
    // with one animal fewer, only v2 is replaced and its chip count drops by one.
    val onChanged: (Any?) -> Unit = { v -> if (v is VariationDto) variations = variations.map { if (it.id == v.id) v else it } }
    // v is looked up again on each composition, so after onChanged it already holds the updated
    // animals. A chosen id missing from the list gives null and hides the rows.
    val v = variations.firstOrNull { it.id == chosenId }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(variations, key = { it.id }) {
            // A tap always sets the choice, so tapping the chosen chip again does not clear it.
            FilterChip(it.id == chosenId, { chosenId = it.id }, label = {
                Text("${VariationTypes[it.type] ?: it.type} · ${statusLabel(it.status)} · ${it.animals.size} ζώα")
            })
        }
        actionError.value?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        if (v != null) {
            // Only a pending variation's rows get isPending true.
            val isPending = v.status == "pending"
            val animals = v.animals
            // Any type other than handover, including death and unknown types, uses the removal
            // rows. The death check and the death dates map are passed along as well.
            if (v.type == "handover") {
                items(
                    animals.size,
                    HandoverAnimalsItemKey({ (it as AnimalDto).id }, animals),
                    HandoverAnimalsItemContentType(HandoverAnimalsNullContentType, animals),
                ) {
                    HandoverAnimalsItemContent(
                        animals, isPending, scope, api, stable.id, v, onChanged, unknownErr, stable.operations,
                        busyId, actionError, detailAnimal,
                    )(this, it)
                }
            } else {
                items(animals.size, IndexedItemKey({ (it as AnimalDto).id }, animals), RemovalAnimalsItemContentType(RemovalAnimalsNullContentType, animals)) {
                    RemovalAnimalsItemContent(
                        animals, isPending, scope, api, stable.id, v, v.type == "death", onChanged, unknownErr,
                        v.deathDates, stable.operations, busyId, actionError, editDateFor, detailAnimal,
                    )(this, it)
                }
            }
        }
    }
    val dated = editDateFor.value
    if (dated != null && v != null) {
        // The field starts from the stored date for that animal, or empty. Both the date and the
        // error are remembered per animal, so choosing another animal resets them.
        var date by remember(dated) { mutableStateOf(v.deathDates[dated.id] ?: "") }
        var error by remember(dated) { mutableStateOf<String?>(null) }
        AmsDialog("Ημερομηνία θανάτου ${dated.tag}", { editDateFor.value = null }, {
            // On failure the dialog stays open with the message. On success the returned variation
            // replaces the old one and the dialog closes.
            scope.launch {
                runCatching { api.setDeathDate(stable.id, v.id, dated.id, date) }
                    .onSuccess { onChanged(it); editDateFor.value = null }
                    .onFailure { error = it.message ?: unknownErr }
            }
        }) {
            Column {
                // The text is sent as typed, and the server decides whether the date is valid.
                OutlinedTextField(date, { date = it }, label = { Text("ΕΕΕΕ-ΜΜ-ΗΗ") }, singleLine = true)
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
    detailAnimal.value?.let { a ->
        AmsDialog(a.tag, { detailAnimal.value = null }) {
            // The operation code is found from the stable's operations by the animal's operation
            // id.
            Text("Είδος: ${a.species}\nΦύλο: ${a.sex}\nΓέννηση: ${a.birthDate}\nΕκμετάλλευση: ${operationCode(stable.operations, a.operationId)}")
        }
    }
}
