package alsarix.admin.ui

import alsarix.admin.network.TagApplicationDto
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * serverName is the status string the server sends; label is what the screen shows.
 */
enum class TagApplicationStatusUi(val serverName: String, val label: String) {
    Pending("pending", "Σε αναμονή"),
    Submitted("submitted", "Υποβλήθηκε"),
    Completed("completed", "Ολοκληρώθηκε"),
}

// One tag application; a selected card is highlighted and shows the tag types and the date.
@Composable
fun TagApplicationCard(
    ta: TagApplicationDto,
    modifier: Modifier,
    operations: List<Any?>,
    selected: Boolean,
    onSelect: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    SelectableCard(selected, onSelect, modifier, true, {
        Text(ta.animalTag, style = MaterialTheme.typography.titleSmall)
        Text("${operationCode(operations, ta.operationId)} · ${statusLabel(ta.status)}", style = MaterialTheme.typography.bodySmall)
        // Tag types and the creation date appear only on the selected card.
        if (selected) {
            Text("Αριστερό: ${tagTypeLabel(ta.leftTagType)} · Δεξί: ${tagTypeLabel(ta.rightTagType)}")
            Text("Ημερομηνία: ${ta.createdAt}", style = MaterialTheme.typography.bodySmall)
        }
    }) { if (onDelete != null) TextButton(onDelete) { Text("Διαγραφή") } }
}

// The label of a status as the server names it.
fun statusLabel(serverName: String) = TagApplicationStatusUi.entries.firstOrNull { it.serverName == serverName }?.label ?: serverName

// The label of a server tag type, as the herd-check screen offers it.
private fun tagTypeLabel(serverName: String?) = TagTypes.entries.firstOrNull { it.value == serverName }?.key ?: serverName ?: "—"

// Selects the card, or clears the selection when it is the selected one.
class SelectTagAction(
    private val sel: TagApplicationDto?,
    private val r: TagApplicationDto,
    private val selected: MutableState<TagApplicationDto?>,
) : () -> Unit {
    override fun invoke() {
        // sel is the selection when the action was built, so it must be rebuilt whenever the
        // selection changes; tapping the selected card clears it.
        selected.value = if (sel?.id == r.id) null else r
    }
}

// Asks for the delete confirmation of this application.
class DeleteTagAction(private val r: TagApplicationDto, private val deleteConfirm: MutableState<TagApplicationDto?>) : () -> Unit {
    override fun invoke() {
        // Only records which application to confirm; the dialog does the delete.
        deleteConfirm.value = r
    }
}
