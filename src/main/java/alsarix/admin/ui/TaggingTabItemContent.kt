package alsarix.admin.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import alsarix.admin.network.TagApplicationDto

/**
 * Draws one tag application card; every item must be a TagApplicationDto or the cast throws.
 */
class TaggingTabItemContent(
    private val items: List<Any?>,
    private val operations: List<Any?>,
    private val sel: TagApplicationDto?,
    private val selected: MutableState<TagApplicationDto?>,
    private val deleteConfirm: MutableState<TagApplicationDto?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
                    val r = items[index] as TagApplicationDto
                    val itemModifier = with(itemScope) { Modifier.animateItem() }
                    // A null selection matches no card, because r.id is compared with a null id.
                    val isSel = sel?.id == r.id
        // Keyed on both the selection and the card, since the action captures the current
        // selection.
        val onSel = remember(sel, r) { SelectTagAction(sel, r, selected) }
        // Never offer delete on a completed application.
                    val del = if (r.status == TagApplicationStatusUi.Completed.serverName) {
                        null
                    } else {
                        remember(r) {
                            DeleteTagAction(
                                r,
                                deleteConfirm,
                            )
                        }
                    }
        TagApplicationCard(
                            ta = r,
                            modifier = itemModifier,
                            images = operations,
                            selected = isSel,
                            onSelect = onSel,
                            onDelete = del,
                        )
    }
}
