package alsarix.admin.ui

import alsarix.admin.network.AlsaRixProblemEntry
import alsarix.admin.network.AlsaRixScannedEntry
import kotlinx.coroutines.*
import kotlinx.serialization.Serializable

// The choices offered for an ear, with the value the server takes for each.
val TagTypes = mapOf("Συμβατικό" to "conventional", "Ηλεκτρονικό" to "electronic")
/**
 * A draft stores these labels; the server value is looked up only when the order is sent.
 */
val TagSchemas = mapOf("Αρχική" to "initial", "Αντικατάσταση" to "replacement")

// One animal's tag order as chosen (a null tag type: no order for that ear); submitted once it has a request id.
@Serializable
data class TagOrderDraft(
    val leftTagType: String? = null,
    val leftSchema: String? = null,
    val rightTagType: String? = null,
    val rightSchema: String? = null,
    val requestId: String? = null,
    val updatedAt: String? = null,
) {
    // Only a request id marks a draft as sent, so it is not sent a second time.
    val isSubmitted get() = requestId != null

    // A label not found in TagTypes gives null, the same as no order for that ear.
    fun leftServerTagType() = leftTagType?.let(TagTypes::get)
    // A schema counts only when that ear has a tag type: leftSchema "Αρχική" with no leftTagType
    // gives null.
    fun leftServerSchema() = leftSchema?.takeIf { leftTagType != null }?.let(TagSchemas::get)
    fun rightServerTagType() = rightTagType?.let(TagTypes::get)
    fun rightServerSchema() = rightSchema?.takeIf { rightTagType != null }?.let(TagSchemas::get)
}

// What the herd-check screen saves of a check, and restores when the check is opened again.
@Serializable
data class AlsaRixSnapshotPayload(
    val scannedItems: List<AlsaRixScannedEntry> = emptyList(),
    val problemItems: List<AlsaRixProblemEntry> = emptyList(),
    val currentBatch: Int = 0,
    val tagOrders: Map<String, TagOrderDraft> = emptyMap(),
    val deathVariationId: String = "",
    val deathAnimalIds: Set<String> = emptySet(),
)

// Saves the latest scheduled value once delayMillis pass; flushNow saves a pending one at once.
class DebouncedSnapshotSaver<T>(
    private val scope: CoroutineScope,
    private val delayMillis: Long,
    private val save: (T) -> Unit,
) {
    /**
     * Null means nothing waits, so a scheduled null value is never saved.
     */
    private var pending: T? = null
    private var job: Job? = null

    /**
     * Each call replaces the pending value and restarts the wait, so a burst saves only its last
     * value, delayMillis after the last call.
     */
    fun schedule(value: T) {
        pending = value
        job?.cancel()
        job = scope.launch {
            delay(delayMillis)
            flushNow()
        }
    }

    fun flushNow() {
        // Called from the waiting job, this cancels that job, but the save below still runs
        // because nothing suspends after it.
        job?.cancel()
        // Nothing pending means no save, so a second flush does nothing.
        val value = pending ?: return
        pending = null
        save(value)
    }
}

/**
 * Bundles the herd-check state into one payload and schedules its save.
 */
fun scheduleSave(
    saver: DebouncedSnapshotSaver<AlsaRixSnapshotPayload>,
    scannedItems: List<AlsaRixScannedEntry>,
    problemItems: List<AlsaRixProblemEntry>,
    currentBatch: Int,
    tagOrders: Map<String, TagOrderDraft>,
    deathVariationId: String,
    deathAnimalIds: Set<String>,
) = saver.schedule(
    AlsaRixSnapshotPayload(scannedItems, problemItems, currentBatch, tagOrders, deathVariationId, deathAnimalIds),
)
