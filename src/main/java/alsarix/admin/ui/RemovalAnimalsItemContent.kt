/*
 * Renders one animal row of a lazy list for a removal variation: it casts the item at the given
 * index to AnimalDto and passes it, with remembered action objects, to AnimalPickRow. The shared
 * busyId state drives two things at once. The row whose id equals busyId shows as selected, and
 * every row is disabled while any id is set. The pick action exists only while isPending is true.
 */
package alsarix.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import alsarix.admin.network.AnimalDto
import alsarix.admin.network.VariationApi
import alsarix.admin.network.VariationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a composable function type of item scope and index, so an instance can serve as the
 * item content of a lazy list.
 */
class RemovalAnimalsItemContent(
    private val items: List<Any?>,
    private val isPending: Boolean,
    private val scope: CoroutineScope,
    private val api: VariationApi,
    private val stableId: String,
    private val variation: VariationDto,
    private val isDeathRemoval: Boolean,
    private val onVariationChanged: (Any?) -> Unit,
    private val unknownErr: String,
    private val deathDateOf: Map<String, String>,
    private val operations: List<Any?>,
    private val busyId: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val editDateFor: MutableState<AnimalDto?>,
    private val detailAnimal: MutableState<AnimalDto?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not an AnimalDto.
        val animal = items[index] as AnimalDto
        // animateItem is a LazyItemScope extension, so it needs the item scope as receiver.
        val itemModifier = with(itemScope) { Modifier.animateItem() }
        val busy = busyId.value == animal.id
        // Becomes true as soon as any id is busy, including this row's, which disables every row
        // until busyId is cleared.
        val inert = busyId.value != null
        // When not pending, onPick is null and the row gets no pick action.
        val onPick = if (!isPending) null else {
            // Recreated whenever one of its inputs changes.
            remember(isPending, scope, api, stableId, variation, isDeathRemoval, onVariationChanged, unknownErr, animal) {
                RemoveAnimalAction(
                    animal,
                    isPending,
                    scope,
                    busyId,
                    api,
                    stableId,
                    variation,
                    isDeathRemoval,
                    onVariationChanged,
                    unknownErr,
                    actionError,
                )
            }
        }
        // Null for a non-death removal or for an animal with no entry in deathDateOf.
        val subtitle = if (isDeathRemoval) deathDateOf[animal.id] else null
        // Edit date applies only to a death removal that's still pending.
        val editDate = if (isDeathRemoval && isPending) {
            // Keyed only on animal; editDateFor is passed in but is not a key.
            remember(animal) {
                EditDateAction(
                    animal,
                    editDateFor,
                )
            }
        } else {
            null
        }
        // Unlike pick and edit date, the details action is always supplied.
        val onDetails = remember(animal) {
            ShowDetailAction(
                animal,
                detailAnimal,
            )
        }
        // The row is always selectable, and its selected flag marks the animal whose removal is in
        // progress rather than a user choice.
        AnimalPickRow(
            animal = animal,
            operations = operations,
            selectable = true,
            selected = busy,
            enabled = !inert,
            vetView = false,
            onToggle = NoopAction,
            modifier = itemModifier,
            subtitle = subtitle,
            onEditDate = editDate,
            onPick = onPick,
            onDetails = onDetails,
        )
    }
}
