package alsarix.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import alsarix.admin.network.AnimalDto
import alsarix.admin.network.OperationDto
import alsarix.admin.network.VariationApi
import alsarix.admin.network.VariationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Row content for one handover animal; every row is rendered with selectable set to true.
 */
class HandoverAnimalsItemContent(
    private val items: List<AnimalDto>,
    private val isPending: Boolean,
    private val coroutineScope: CoroutineScope,
    private val api: VariationApi,
    private val stableId: String,
    private val variation: VariationDto,
    private val onVariationChanged: (VariationDto) -> Unit,
    private val unknownErr: String,
    private val operations: List<OperationDto>,
    private val busyId: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val detailAnimal: MutableState<AnimalDto?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val animal = items[index]
        // animateItem needs the LazyItemScope receiver, so it is read through itemScope rather
        // than a plain Modifier.
        val presenceModifier = with(itemScope) {
            Modifier.animateItem()
        }
        // A row is selected only while its own animal's id is the busy one.
        val rowSelected = busyId.value == animal.id
        // enabled is passed as true when no action is running, so it is false while any row is busy.
        val noneBusy = busyId.value == null
        // Stays null when not pending, which passes no pick handler to the row.
        val pendingDeleteTap: (() -> Unit)?
        if (isPending) {
            // Keyed on every captured value except the MutableState holders, so the lambda is
            // rebuilt when the animal or variation changes.
            pendingDeleteTap = remember(
                isPending, coroutineScope, api, stableId,
                variation, onVariationChanged, unknownErr, animal,
            ) {
                {
                    removeAnimalFromVariation(
                        animal,
                        isPending,
                        coroutineScope,
                        busyId,
                        api,
                        stableId,
                        variation,
                        onVariationChanged,
                        unknownErr,
                        actionError,
                    )
                }
            }
        } else {
            pendingDeleteTap = null
        }
        // Remembered empty lambda keeps toggle a no-op with a stable identity across
        // recompositions.
        val toggleTap: () -> Unit = remember { {} }
        val detailTap: () -> Unit = remember(animal) {
            { detailAnimal.value = animal }
        }
        AnimalPickRow(
            animal,
            operations = operations,
            selectable = true,
            selected = rowSelected,
            enabled = noneBusy,
            vetView = false,
            onToggle = toggleTap,
            modifier = presenceModifier,
            onPick = pendingDeleteTap,
            onDetails = detailTap,
        )
    }

}
