package alsarix.admin.ui

import alsarix.admin.network.PendingAnimalEntryDto
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable

// One animal entry; edit and delete are offered only while it is pending.
@Composable
fun EntryRow(
    entry: PendingAnimalEntryDto,
    isPending: Boolean,
    onView: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(entry.tag) },
        supportingContent = { Text("${entry.species} · ${entry.sex} · ${entry.birthDate}") },
        trailingContent = {
            Row {
                TextButton(onView) { Text("Προβολή") }
                if (isPending) {
                    TextButton(onEdit) { Text("Επεξεργασία") }
                    TextButton(onDelete) { Text("Διαγραφή") }
                }
            }
        },
    )
}
