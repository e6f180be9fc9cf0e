/*
 * Each test opens App acting as owner u1 on stable st1 through StubBackend's stable helper, taps a
 * tab title and checks what the tab shows after row actions. The variation tests cover removing
 * animals, editing death dates and showing details. The tagging tests cover selecting and deleting
 * applications, and the entry tests cover viewing, editing and deleting. The herd-check tests
 * cover submitting tag orders, restoring drafts from the saved file and a refused submission. The
 * last test calls submitTagOrders directly with plain states, outside any composition.
 */
package alsarix.admin

import alsarix.admin.network.AlsaRixAnimalSnapshot
import alsarix.admin.network.AlsaRixDto
import alsarix.admin.ui.DebouncedSnapshotSaver
import alsarix.admin.ui.TagOrderDraft
import alsarix.admin.ui.submitTagOrders
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import java.io.File
import kotlinx.coroutines.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test

// The stable's four tabs, through StableScreen in App against the stand-in.
class StableTabsTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createComposeRule()

    /**
     * Opens App as u1 on st1 and taps the given tab title.
     */
    private fun stable(tab: String) = with(backend) { compose.stable(tab) }

    // Variations

    private fun openVariation(variation: String) = stable("Μεταβολές").await(variation).click(variation)

    @Test
    fun aHandoverRowRemovesItsAnimal() {
        openVariation("Παράδοση · Σε αναμονή · 3 ζώα")
        // Remove buttons are found by index in row order, and the first one belongs to GR100001.
        compose.await("GR100001").onAllNodesWithText("Αφαίρεση")[0].performClick()
        // The chip label is rebuilt from the returned variation, so its animal count drops from 3
        // to 2.
        compose.await("Παράδοση · Σε αναμονή · 2 ζώα").awaitGone("GR100001")
    }

    @Test
    fun aDeathRowRemovesItsAnimal() {
        openVariation("Θάνατος · Σε αναμονή · 2 ζώα")
        // Index 1 is the second death row, and waiting for a date first makes sure the rows are
        // shown.
        compose.await("2026-11-25").onAllNodesWithText("Αφαίρεση")[1].performClick()
        compose.await("Θάνατος · Σε αναμονή · 1 ζώα").awaitGone("GR100005")
    }

    @Test
    fun editingADeathDateShowsTheNewDateAndRefusesABadOne() {
        openVariation("Θάνατος · Σε αναμονή · 2 ζώα")
        compose.await("2026-11-20").onAllNodesWithText("Ημερομηνία")[0].performClick()
        val field = compose.onNode(hasSetTextAction())
        // The server refuses month 13 and the dialog stays open with the message, so the same
        // field is reused for the retry.
        field.performTextReplacement("2026-13-01")
        compose.click("Αποθήκευση")
        compose.await("Μη έγκυρη ημερομηνία: 2026-13-01", substring = true)
        field.performTextReplacement("2026-11-21")
        compose.click("Αποθήκευση")
        // The row shows the saved date, and the old date is gone.
        compose.await("2026-11-21").awaitGone("2026-11-20")
    }

    @Test
    fun detailsShowTheAnimal() {
        openVariation("Παράδοση · Σε αναμονή · 3 ζώα")
        // Index 2 is the details button of the third animal, GR100003. The dialog text is four
        // lines joined with line breaks.
        compose.await("GR100003").onAllNodesWithText("Στοιχεία")[2].performClick()
        compose.await("Είδος: Πρόβατο\nΦύλο: Θ\nΓέννηση: 2024-01-20\nΕκμετάλλευση: GR-LAR-002")
    }

    @Test
    fun aSubmittedVariationsRowsOfferNoAction() {
        openVariation("Απομάκρυνση · Υποβλήθηκε · 1 ζώα")
        // A submitted variation is not pending, so it offers neither remove nor date buttons.
        compose.await("GR100006").onAllNodesWithText("Αφαίρεση").assertCountEquals(0)
        compose.onAllNodesWithText("Ημερομηνία").assertCountEquals(0)
    }

    // Tagging

    private fun deleteOf(tag: String) = compose.onAllNodes(hasText("Διαγραφή") and hasAnyAncestor(hasText(tag)))

    @Test
    fun aTapSelectsACardAndASecondTapClearsIt() {
        stable("Σήμανση").await("GR100001").click("GR100001")
        // Only the selected card shows the tag types of both ears.
        compose.await("Αριστερό: Συμβατικό · Δεξί: Ηλεκτρονικό")
        // A second tap on the same card clears the selection.
        compose.click("GR100001")
        compose.awaitGone("Αριστερό: Συμβατικό · Δεξί: Ηλεκτρονικό")
    }

    @Test
    fun deleteAfterConfirmingRemovesTheApplication() {
        stable("Σήμανση").await("GR100001")
        // Only delete buttons inside GR100001's card are matched.
        deleteOf("GR100001").onFirst().performClick()
        compose.click("Επιβεβαίωση")
        compose.awaitGone("GR100001").await("GR100002")
    }

    @Test
    fun aCompletedApplicationOffersNoDelete() {
        stable("Σήμανση").await("GR100003")
        deleteOf("GR100003").assertCountEquals(0)
        // The completed GR100003 has no delete button, while GR100002 has exactly one.
        deleteOf("GR100002").assertCountEquals(1)
    }

    // Entries

    private fun openEntries() = stable("Καταχωρίσεις").await("GR200003")

    @Test
    fun viewShowsTheEntry() {
        openEntries().onAllNodesWithText("Προβολή")[0].performClick()
        // The view dialog also shows the entry's status.
        compose.await("Είδος: Αίγα\nΦύλο: Θ\nΓέννηση: 2026-10-01\nΚατάσταση: Σε εκκρεμότητα")
    }

    @Test
    fun editSavesAndTheRowShowsTheChangeAfterABadDateIsRefused() {
        openEntries().onAllNodesWithText("Επεξεργασία")[0].performClick()
        compose.onNode(hasSetTextAction() and hasText("Ενώτιο")).performTextReplacement("GR200011")
        val birth = compose.onNode(hasSetTextAction() and hasText("Γέννηση"))
        birth.performTextReplacement("1/10/2026")
        compose.click("Αποθήκευση")
        // The bad date is refused with the expected format in the message, and the dialog stays
        // open for the retry.
        compose.await("Μη έγκυρη ημερομηνία: 1/10/2026 (ΕΕΕΕ-ΜΜ-ΗΗ)")
        birth.performTextReplacement("2026-10-02")
        compose.click("Αποθήκευση")
        // The row shows the new tag and birth date, and the old tag is gone.
        compose.await("GR200011").await("Αίγα · Θ · 2026-10-02").awaitGone("GR200001")
    }

    @Test
    fun deleteAfterConfirmingRemovesTheEntry() {
        openEntries().onAllNodesWithText("Διαγραφή")[0].performClick()
        compose.click("Επιβεβαίωση")
        compose.awaitGone("GR200001").await("GR200002")
    }

    @Test
    fun aRegisteredEntryOffersNoEditOrDelete() {
        // Three entries, two of them pending.
        openEntries().onAllNodesWithText("Προβολή").assertCountEquals(3)
        // Only the two pending entries offer edit and delete.
        compose.onAllNodesWithText("Επεξεργασία").assertCountEquals(2)
        compose.onAllNodesWithText("Διαγραφή").assertCountEquals(2)
    }

    // Herd checks

    private fun openCheck() {
        // Saved check state lives under the directory named by AMS_DATA_DIR. Clearing it first
        // keeps an earlier test's drafts from being restored.
        File(System.getenv("AMS_DATA_DIR")).deleteRecursively()
        stable("Έλεγχοι κοπαδιού").await("Έλεγχος 2026-12-01 · 3 ζώα").click("Έλεγχος 2026-12-01 · 3 ζώα")
        compose.await("GR100003")
    }

    // Orders the left ear of the animal in that row.
    private fun order(row: Int, type: String) {
        // The row index picks that row's order button, and the first node with the type's label is
        // chosen for the left ear.
        compose.onAllNodesWithText("Παραγγελία")[row].performClick()
        compose.onAllNodesWithText(type)[0].performClick()
        compose.click("Αποθήκευση")
    }

    private fun submit(created: Int) {
        // Submitting asks for confirmation, and the snackbar reports how many applications were
        // created.
        compose.click("Υποβολή")
        compose.click("Επιβεβαίωση")
        compose.awaitSnackbar("Δημιουργήθηκαν $created αιτήσεις σήμανσης.")
    }

    /**
     * Rows that have been submitted show a request id beginning with ta-.
     */
    private fun requests() = compose.onAllNodes(hasText("· Αίτηση ta-", substring = true))

    @Test
    fun submittingDraftsCreatesApplicationsOnceEach() {
        openCheck()
        order(0, "Συμβατικό")
        order(1, "Ηλεκτρονικό")
        submit(2)
        requests().assertCountEquals(2)
        // The two already submitted are not sent again.
        order(2, "Συμβατικό")
        // Only the new draft is sent, so one application is created and three rows now show a
        // request.
        submit(1)
        requests().assertCountEquals(3)
        compose.click("Σήμανση")
        // The tagging tab then lists GR100003 twice: its completed application seen in the tagging
        // tests, plus the one just created.
        compose.await("GR100003").onAllNodesWithText("GR100003").assertCountEquals(2)
    }

    @Test
    fun reopeningRestoresTheDraftsFromTheFile() {
        openCheck()
        order(0, "Ηλεκτρονικό")
        // Leaving for the check list and opening the same check again restores the draft, with the
        // right ear shown as a dash because it has no order.
        compose.onNodeWithContentDescription("Έλεγχοι").performClick()
        compose.await("Έλεγχος 2026-12-01 · 3 ζώα").click("Έλεγχος 2026-12-01 · 3 ζώα")
        compose.await("Αριστερό: Ηλεκτρονικό · Δεξί: —")
    }

    @Test
    fun aRefusedRequestLeavesTheDraftsUnsentAndShowsTheMessage(): Unit = runBlocking {
        val snackbar = SnackbarHostState()
        // The draft holds the labels offered on screen, and TagOrderDraft maps them to server
        // values.
        val drafts = mutableStateOf(mapOf("a1" to TagOrderDraft("Συμβατικό", "Αρχική")))
        val submitting = mutableStateOf(false)
        val sent = launch {
            // The saver given here throws away whatever it receives.
            submitTagOrders(
                DebouncedSnapshotSaver(this, 500) {}, submitting, drafts, mapOf("a1" to AlsaRixAnimalSnapshot("a1", "GR100001", "op1")),
                backend.herdChecksApi, "st1", AlsaRixDto("hc9", "2026-12-01", emptyList()), snackbar, mutableStateOf(emptyList()),
                mutableStateOf(emptyList()), mutableStateOf(0), mutableStateOf(""), mutableStateOf(emptySet()), mutableStateOf(true),
            )
        }
        // Polls the snackbar state directly, because no composition runs here, and gives up after
        // 10 seconds.
        val shown = withTimeout(10_000) { while (snackbar.currentSnackbarData == null) delay(20); snackbar.currentSnackbarData!! }
        assertEquals("Ο έλεγχος hc9 δεν βρέθηκε", shown.visuals.message)
        // showSnackbar suspends until the snackbar is dismissed or times out, so dismissing it
        // here keeps the join from waiting on that timeout.
        shown.dismiss()
        sent.join()
        // After the refused request, the draft still has no request id and the submitting flag is
        // back to false.
        assertFalse(drafts.value.getValue("a1").isSubmitted)
        assertFalse(submitting.value)
    }
}
