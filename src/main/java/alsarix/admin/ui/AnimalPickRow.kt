package alsarix.admin.ui

import alsarix.admin.network.*
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One animal: its tag, its operation's code among the stable's operations, the subtitle and
// a button for each action that is not null. vetView adds species, sex and birth date.
@Composable
fun AnimalPickRow(
    animal: AnimalDto,
    operations: List<Any?>,
    selectable: Boolean,
    selected: Boolean,
    enabled: Boolean,
    vetView: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onEditDate: (() -> Unit)? = null,
    onPick: (() -> Unit)? = null,
    onDetails: (() -> Unit)? = null,
) {
    SelectableCard(selected, onToggle, modifier, selectable && enabled, {
        Text(animal.tag, style = MaterialTheme.typography.titleSmall)
        Text(operationCode(operations, animal.operationId), style = MaterialTheme.typography.bodySmall)
        if (vetView) Text("${animal.species} · ${animal.sex} · ${animal.birthDate}", style = MaterialTheme.typography.bodySmall)
        if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall)
    }) {
        if (onEditDate != null) TextButton(onEditDate, enabled = enabled) { Text("Ημερομηνία") }
        if (onPick != null) TextButton(onPick, enabled = enabled) { Text("Αφαίρεση") }
        if (onDetails != null) TextButton(onDetails, enabled = enabled) { Text("Στοιχεία") }
    }
}

// A card that a selection highlights: its lines, then its action buttons.
@Composable
fun SelectableCard(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    lines: @Composable ColumnScope.() -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Card(
        onClick, modifier.fillMaxWidth(), enabled,
        colors = if (selected) CardDefaults.cardColors(cs.primaryContainer, cs.onPrimaryContainer) else CardDefaults.cardColors(),
        border = if (selected) BorderStroke(1.dp, cs.primary) else null,
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), content = lines)
            actions()
        }
    }
}

// The code of the operation with this id among the stable's operations, or the id itself.
fun operationCode(operations: List<Any?>, operationId: String) =
    operations.filterIsInstance<OperationDto>().firstOrNull { it.id == operationId }?.code ?: operationId

object NoopAction : () -> Unit {
    override fun invoke() {}
}

class EditDateAction(private val animal: AnimalDto, private val editDateFor: MutableState<AnimalDto?>) : () -> Unit {
    override fun invoke() {
        editDateFor.value = animal
    }
}

class ShowDetailAction(private val animal: AnimalDto, private val detailAnimal: MutableState<AnimalDto?>) : () -> Unit {
    override fun invoke() {
        detailAnimal.value = animal
    }
}

// Removes the animal from a removal or death variation; the same call as a handover row's.
class RemoveAnimalAction(
    private val animal: AnimalDto,
    private val isPending: Boolean,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val api: VariationApi,
    private val stableId: String,
    private val variation: VariationDto,
    private val isDeathRemoval: Boolean,
    private val onVariationChanged: (Any?) -> Unit,
    private val unknownErr: String,
    private val actionError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = removeAnimalFromVariation(
        animal, isPending, scope, busyId, api, stableId, variation, onVariationChanged, unknownErr, actionError,
    )
}

// Takes the animal out of the pending variation; busyId holds its id while the call runs.
fun removeAnimalFromVariation(
    animal: AnimalDto, isPending: Boolean, scope: CoroutineScope, busyId: MutableState<String?>, api: VariationApi,
    stableId: String, variation: VariationDto, onVariationChanged: (VariationDto) -> Unit, unknownErr: String,
    actionError: MutableState<String?>,
) {
    if (!isPending) return
    busyId.value = animal.id
    actionError.value = null
    scope.launch {
        runCatching { api.removeAnimal(stableId, variation.id, animal.id) }
            .onSuccess(onVariationChanged)
            .onFailure { actionError.value = it.message ?: unknownErr }
        busyId.value = null
    }
}
