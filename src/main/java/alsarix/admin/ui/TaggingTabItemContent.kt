/*
 * Renders one tag application card in a lazy list. It casts the item at the index to
 * TagApplicationDto, marks it selected when its id equals the id of sel, and remembers select and
 * delete actions keyed on the values they capture. The selected and deleteConfirm state holders
 * are handed to those actions.
 */
package alsarix.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import alsarix.admin.network.TagApplicationDto

class TaggingTabItemContent(
    private val items: List<Any?>,
    private val operations: List<Any?>,
    private val sel: TagApplicationDto?,
    private val selected: MutableState<TagApplicationDto?>,
    private val deleteConfirm: MutableState<TagApplicationDto?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a TagApplicationDto.
        val application = items[index] as TagApplicationDto
        val itemModifier = with(itemScope) { Modifier.animateItem() }
        // A null selection matches no card, because application.id is compared with a null id.
        val isSel = sel?.id == application.id
        // Keyed on sel as well as application, so a change of selection rebuilds the action with
        // the new sel.
        val onSel = remember(sel, application) { SelectTagAction(sel, application, selected) }
        // Never offer delete on a completed application.
        val del = if (application.status == TagApplicationStatusUi.Completed.serverName) {
            null
        } else {
            remember(application) {
                DeleteTagAction(
                    application,
                    deleteConfirm,
                )
            }
        }
        TagApplicationCard(
            ta = application,
            modifier = itemModifier,
            operations = operations,
            selected = isSel,
            onSelect = onSel,
            onDelete = del,
        )
    }
}
