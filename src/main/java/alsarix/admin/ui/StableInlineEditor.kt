@file:OptIn(ExperimentalLayoutApi::class)

package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Same order as ownerFlags(): label i names flag i, and Apply reads entries 0 to 5 in this order.
 */
private val OwnerFlagLabels = listOf(
    "Καταγραφή ζώων", "Παραχώρηση πρόσβασης", "Έλεγχοι κοπαδιού", "Παραδόσεις", "Μεταβολές", "Αιτήσεις σήμανσης",
)
/**
 * Same order as StableMemberDto.flags(); a grant passes member[0] to member[6] in this order.
 */
private val MemberFlagLabels = listOf(
    "Προσθήκη ζώων", "Έλεγχοι κοπαδιού", "Παραδόσεις", "Επεξεργασία σημάτων", "Γεννήσεις", "Διαχείριση μελών",
    "Ειδοποιήσεις παραδόσεων",
)

private fun StableDto.ownerFlags() =
    listOf(canRegisterAnimals, canGrantAccess, canRunHerdChecks, canHandover, canAddVariations, canApplyForTags)

private fun StableMemberDto.flags() =
    listOf(canAddAnimals, canRunHerdChecks, canHandover, canEditTags, canRegisterBirths, canManageMembers, handoverNotifications)

// Edits one stable. Fields and check boxes start from the stable and keep their own state until it
// changes; a user picked through the search is granted access or handed the stable.
@Composable
fun StableInlineEditor(
    stable: StableDto,
    onClose: () -> Unit,
    onSave: (UpdateStableRequest) -> Unit,
    stablesApi: StablesApi,
    ownerUserId: String?,
    onSetOwnerPermissions: ((Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit)?,
    onSetOwnerNotifications: ((Boolean) -> Unit)?,
    onGrantAccess: (suspend (String, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit)?,
    onDelete: (() -> Unit)?,
    onTransferOwnership: ((String) -> Unit)?,
    transferOwnershipUserSearch: (suspend (String) -> List<Pair<String, String>>)?,
) {
    val scope = rememberCoroutineScope()
    // The stable as last read; a grant reloads it to show the new member.
    var current by remember(stable) { mutableStateOf(stable) }
    var name by remember(stable) { mutableStateOf(stable.name) }
    var address by remember(stable) { mutableStateOf(stable.address) }
    // Keyed on stable, so another stable resets the boxes, while a reload into current leaves them
    // as edited.
    var owner by remember(stable) { mutableStateOf(stable.ownerFlags()) }
    var notifications by remember(stable) { mutableStateOf(stable.ownerNotifications) }
    // One unchecked box per member label, so every grant starts with no rights.
    var member by remember(stable) { mutableStateOf(List(MemberFlagLabels.size) { false }) }
    // Not keyed on stable, so the search text stays when another stable is opened.
    var query by remember { mutableStateOf("") }
    var users by remember(stable) { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var picked by remember(stable) { mutableStateOf<Pair<String, String>?>(null) }
    var message by remember(stable) { mutableStateOf<String?>(null) }
    // The question and the action of the confirmation that is open.
    var confirm by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(current.name, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton(onClose) { Icon(Icons.Filled.Close, "Κλείσιμο") }
        }
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Όνομα") }, singleLine = true)
        OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(), label = { Text("Διεύθυνση") }, singleLine = true)
        // Sends the fields exactly as typed, even when blank; any refusal is handled by onSave.
        Button({ onSave(UpdateStableRequest(name, address)) }) { Text("Αποθήκευση") }
        Text("Δικαιώματα ιδιοκτήτη", style = MaterialTheme.typography.titleSmall)
        FlagBoxes(OwnerFlagLabels, owner) { owner = it }
        // With no callback the click does nothing, but the boxes keep their edits.
        Button({ onSetOwnerPermissions?.invoke(owner[0], owner[1], owner[2], owner[3], owner[4], owner[5]) }) { Text("Εφαρμογή") }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Ειδοποιήσεις ιδιοκτήτη", Modifier.weight(1f))
            // Applies at once, with no Apply button; the switch moves even when no callback is
            // given.
            Switch(notifications, {
                notifications = it
                onSetOwnerNotifications?.invoke(it)
            })
        }
        Text("Μέλη", style = MaterialTheme.typography.titleSmall)
        current.members.forEach { m ->
            val granted = MemberFlagLabels.filterIndexed { i, _ -> m.flags()[i] }
            Text("${m.displayName}: ${granted.joinToString(", ").ifEmpty { "—" }}")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, Modifier.weight(1f), label = { Text("Όνομα χρήστη") }, singleLine = true)
            Button({
                scope.launch {
                    // With no search callback the result list is emptied, not an error.
                    runCatching { transferOwnershipUserSearch?.invoke(query).orEmpty() }
                        .onSuccess { users = it; message = null }
                        .onFailure { message = it.message }
                }
            }, Modifier.padding(start = 8.dp)) { Text("Εύρεση") }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Picked by equal pair, so a new search that returns the same user keeps the pick.
            users.forEach { u -> FilterChip(picked == u, { picked = u }, label = { Text(u.second) }) }
        }
        // Read once into a local, so the null checks below hold inside the click lambdas.
        val user = picked
        FlagBoxes(MemberFlagLabels, member) { member = it }
        Button({
            // Needs both a picked user and a callback; otherwise the click does nothing.
            if (user != null && onGrantAccess != null) scope.launch {
                runCatching { onGrantAccess(user.first, member[0], member[1], member[2], member[3], member[4], member[5], member[6]) }
                    .onSuccess {
                        message = null
                        // The reload needs the owner's id; without it, or if it fails, the member
                        // list stays as last read.
                        if (ownerUserId != null) runCatching { stablesApi.getAsAdmin(stable.id, ownerUserId) }.onSuccess { current = it }
                    }
                    .onFailure { message = it.message }
            }
        }, enabled = user != null) { Text("Προσθήκη μέλους") }
        Button({
            // The action captures this pick, so picking someone else later does not change the
            // open dialog.
            confirm = "Μεταβίβαση του στάβλου στον χρήστη ${user?.second};" to { user?.let { onTransferOwnership?.invoke(it.first) } }
        }, enabled = user != null) { Text("Μεταβίβαση ιδιοκτησίας") }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            { confirm = "Διαγραφή του στάβλου ${current.name};" to { onDelete?.invoke() } },
            colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.onError),
        ) { Text("Διαγραφή στάβλου") }
    }
    // One confirmation at a time: opening another replaces both question and action.
    confirm?.let { (text, action) ->
        ConfirmDialog(text, {
            // Cleared before the action runs, so an action that opens a new confirmation does not
            // have it wiped.
            confirm = null
            action()
        }, { confirm = null })
    }
}

// One labelled check box a flag; a change hands on the whole list.
@Composable
private fun FlagBoxes(labels: List<String>, values: List<Boolean>, onChange: (List<Boolean>) -> Unit) {
    // values needs at least as many entries as labels, or values[i] throws.
    FlowRow {
        labels.forEachIndexed { i, label ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Copies the list and changes one entry, so the caller gets a new list and state
                // sees a change.
                Checkbox(values[i], { v -> onChange(values.toMutableList().also { it[i] = v }) })
                Text(label, Modifier.padding(end = 12.dp))
            }
        }
    }
}
