package alsarix.admin.ui

import alsarix.admin.network.PendingAnimalEntryDto
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// One animal entry; edit and delete are offered only while it is pending.
@Composable
fun EntryRow(
    entry: PendingAnimalEntryDto,
    isPending: Boolean,
    onView: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(entry.tag, style = MaterialTheme.typography.titleSmall)
                Text("${entry.species} · ${entry.sex} · ${entry.birthDate}", style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onView) { Text("Προβολή") }
            if (isPending) {
                TextButton(onEdit) { Text("Επεξεργασία") }
                TextButton(onDelete) { Text("Διαγραφή") }
            }
        }
    }
}
