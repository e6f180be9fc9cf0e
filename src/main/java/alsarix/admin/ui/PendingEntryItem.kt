/*
 * Renders the item at a given list index as an entry row, and reports its view, edit and delete
 * actions to the caller by writing that entry into one of three shared state holders.
 */
package alsarix.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import alsarix.admin.network.PendingAnimalEntryDto

// Renders one entry row; its actions select the entry for viewing, editing or deletion.
class PendingEntryItem(
    private val items: List<*>,
    private val isPending: Boolean,
    private val viewingEntry: MutableState<PendingAnimalEntryDto?>,
    private val editing: MutableState<PendingAnimalEntryDto?>,
    private val deleteConfirm: MutableState<PendingAnimalEntryDto?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, and the cast throws if that item is not a
        // PendingAnimalEntryDto.
        val entry = items[index] as PendingAnimalEntryDto
        // Each callback captures this row's entry, so a tap stores it in the matching state.
        EntryRow(
            entry = entry,
            isPending = isPending,
            onView = { viewingEntry.value = entry },
            onEdit = { editing.value = entry },
            onDelete = { deleteConfirm.value = entry },
        )
    }
}
