/*
 * Turns tag-order drafts into request inputs, sending each one's animal id, the animal's
 * operationId and the server tag types and schemas for both sides. The function writes through the
 * caller's MutableState holders, so UI state and the saved snapshot both see the result. The saver
 * is flushed before the request, and after a successful call a new save is scheduled with the
 * updated drafts. Errors from the call are caught and shown as a snackbar message, and the drafts
 * are left as they were.
 */
package alsarix.admin.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import alsarix.admin.network.AlsaRixAnimalSnapshot
import alsarix.admin.network.AlsaRixDto
import alsarix.admin.network.AlsaRixProblemEntry
import alsarix.admin.network.AlsaRixScannedEntry
import alsarix.admin.network.AlsaRixTagOrderInput
import alsarix.admin.network.HerdChecksApi

import kotlinx.datetime.Clock

/**
 * Submits every pending tag-order draft for the check in one request and marks the returned ones
 * with their request id. submittingOrders is raised for the call and lowered on both success and
 * failure, before the snackbar shows.
 */
suspend fun submitTagOrders(
    saver: DebouncedSnapshotSaver<AlsaRixSnapshotPayload>,
    submittingOrdersDelegate: MutableState<Boolean>,
    tagOrdersDelegate: MutableState<Map<String, TagOrderDraft>>,
    animalsById: Map<String, AlsaRixAnimalSnapshot>,
    api: HerdChecksApi,
    stableId: String,
    check: AlsaRixDto,
    snackbar: SnackbarHostState,
    scannedItemsDelegate: MutableState<List<AlsaRixScannedEntry>>,
    problemItemsDelegate: MutableState<List<AlsaRixProblemEntry>>,
    currentBatchDelegate: MutableState<Int>,
    deathVariationIdDelegate: MutableState<String>,
    deathAnimalIdsDelegate: MutableState<Set<String>>,
    showSubmitConfirmDelegate: MutableState<Boolean>,
) {
    // These delegates read and write the caller's MutableState, so each assignment below is
    // visible to whoever holds those states.
    var submittingOrders by submittingOrdersDelegate
    var tagOrders by tagOrdersDelegate
    var scannedItems by scannedItemsDelegate
    var problemItems by problemItemsDelegate
    var currentBatch by currentBatchDelegate
    var deathVariationId by deathVariationIdDelegate
    var deathAnimalIds by deathAnimalIdsDelegate
    var showSubmitConfirm by showSubmitConfirmDelegate
    submittingOrders = true
    saver.flushNow()
    // Only drafts not yet submitted and whose animal is known become orders.
    val orders = tagOrders.mapNotNull { (animalId, draft) ->
        if (draft.isSubmitted) return@mapNotNull null
        // A draft whose animal is missing from animalsById is skipped silently and stays pending.
        val animal = animalsById[animalId] ?: return@mapNotNull null
        AlsaRixTagOrderInput(
            animalId = animalId,
            operationId = animal.operationId,
            leftTagType = draft.leftServerTagType(),
            leftSchema = draft.leftServerSchema(),
            rightTagType = draft.rightServerTagType(),
            rightSchema = draft.rightServerSchema(),
        )
    }
    runCatching {
        api.createTagApplications(stableId, check.id, orders)
    }.onSuccess { result ->
        val now = Clock.System.now()
        // Only drafts listed in orderAssignments and still unsubmitted get the id, e.g.
        // assignments {a1→r9} update draft a1 and leave a2 untouched.
        tagOrders = tagOrders.mapValues { (animalId, draft) ->
            val appId = result.orderAssignments[animalId]
            if (appId != null && !draft.isSubmitted) {
                draft.copy(requestId = appId, updatedAt = now.toString())
            } else {
                draft
            }
        }
        // tagOrders here reads back the map just assigned, so the snapshot holds the new request
        // ids.
        scheduleSave(
            saver = saver,
            scannedItems = scannedItems,
            problemItems = problemItems,
            currentBatch = currentBatch,
            tagOrders = tagOrders,
            deathVariationId = deathVariationId,
            deathAnimalIds = deathAnimalIds,
        )
        // The confirm dialog closes only on success and stays open after a failure.
        showSubmitConfirm = false
        submittingOrders = false
        // The count comes from createdRequestIds, which need not equal the number of orders sent.
        snackbar.showSnackbar("Δημιουργήθηκαν ${result.createdRequestIds.size} αιτήσεις σήμανσης.")
    }.onFailure {
        submittingOrders = false
        snackbar.showSnackbar(it.message ?: "Σφάλμα υποβολής")
    }
}
