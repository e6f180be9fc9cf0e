package alsarix.admin.ui

import alsarix.admin.network.TagApplicationDto
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

enum class TagApplicationStatusUi(val serverName: String, val label: String) {
    Pending("pending", "Σε αναμονή"),
    Submitted("submitted", "Υποβλήθηκε"),
    Completed("completed", "Ολοκληρώθηκε"),
}

/**
 * One tag application: tapping selects it, and a selected card is highlighted and shows the left
 * and right tag types and the date. Delete is offered only when onDelete is given.
 */
@Composable
fun TagApplicationCard(
    ta: TagApplicationDto,
    modifier: Modifier,
    images: List<Any?>,
    selected: Boolean,
    onSelect: () -> Unit,
    onDelete: (() -> Unit)?,
) {
    val cs = MaterialTheme.colorScheme
    Card(
        onClick = onSelect,
        modifier = modifier.fillMaxWidth(),
        colors = if (selected) CardDefaults.cardColors(cs.primaryContainer, cs.onPrimaryContainer) else CardDefaults.cardColors(),
        border = if (selected) BorderStroke(1.dp, cs.primary) else null,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(ta.animalTag, style = MaterialTheme.typography.titleSmall)
                val status = TagApplicationStatusUi.entries.firstOrNull { it.serverName == ta.status }?.label ?: ta.status
                Text("${operationCode(images, ta.operationId)} · $status", style = MaterialTheme.typography.bodySmall)
                if (selected) {
                    Text("Αριστερό: ${ta.leftTagType ?: "—"} · Δεξί: ${ta.rightTagType ?: "—"}")
                    Text("Ημερομηνία: ${ta.createdAt}", style = MaterialTheme.typography.bodySmall)
                }
            }
            if (onDelete != null) TextButton(onDelete) { Text("Διαγραφή") }
        }
    }
}

// Selects the card, or clears the selection when it is the selected one.
class SelectTagAction(
    private val sel: TagApplicationDto?,
    private val r: TagApplicationDto,
    private val selected: MutableState<TagApplicationDto?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = if (sel?.id == r.id) null else r
    }
}

// Asks for the delete confirmation of this application.
class DeleteTagAction(private val r: TagApplicationDto, private val deleteConfirm: MutableState<TagApplicationDto?>) : () -> Unit {
    override fun invoke() {
        deleteConfirm.value = r
    }
}
