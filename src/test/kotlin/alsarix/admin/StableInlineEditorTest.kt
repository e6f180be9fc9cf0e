/*
 * Exercises the stable editor opened inline from a row of AllStablesScreen. The tests cover
 * saving, owner permissions and notifications, adding members, deleting, transferring ownership, a
 * refused save and a fetch that finishes late. Helpers find fields by their label text and scroll
 * before tapping. Users are picked by searching and then tapping the selectable result.
 */
package alsarix.admin

import alsarix.admin.network.StablesApi
import alsarix.admin.session.SessionStore
import alsarix.admin.ui.AllStablesScreen
import androidx.compose.ui.test.*
import io.ktor.client.plugins.api.createClientPlugin
import kotlinx.coroutines.Job
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Rule
import org.junit.Test

class StableInlineEditorTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createComposeRule()

    /**
     * The address label appearing marks the editor as open.
     */
    private fun openEditor(name: String = "Στάβλος Κοιλάδας") = with(backend) {
        compose.app()
        edit(name)
        compose.await("Διεύθυνση")
    }

    /**
     * The first clickable node inside the row carrying that name is the one that opens its editor.
     */
    private fun edit(name: String) = compose.await(name).onAllNodes(hasClickAction() and hasAnyAncestor(hasText(name)))[0].performClick()

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun pickUser(query: String, name: String) {
        field("Όνομα χρήστη").performScrollTo().performTextReplacement(query)
        tap("Εύρεση")
        // Only the selectable node is clicked, because the same name may also appear as plain
        // text.
        compose.await(name).onNode(hasText(name) and isSelectable()).performScrollTo().performClick()
    }

    // The editor scrolls: its lower buttons are brought into view first.
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun saveChangesTheNameInTheList() {
        openEditor()
        field("Όνομα").performTextReplacement("Στάβλος Πεδιάδας")
        tap("Αποθήκευση")
        compose.awaitSnackbar("Ο στάβλος ενημερώθηκε.")
        compose.onNode(hasText("Στάβλος Πεδιάδας") and hasText("Ιδιοκτήτης: Γιώργος Παπαδόπουλος")).assertExists()
    }

    @Test
    fun ownerPermissionsAndNotificationsAreSavedAndShownOnReopening() {
        openEditor()
        // Toggles are found by their index in the semantics tree, so a toggle added above index 1
        // or 6 changes which switch these tests touch.
        compose.onAllNodes(isToggleable())[1].assertIsOff().performClick()
        // Only the change at index 1 is followed by the apply button. Both changes are then
        // checked after closing and reopening the editor.
        tap("Εφαρμογή")
        compose.onAllNodes(isToggleable())[6].assertIsOn().performClick()
        compose.onNodeWithContentDescription("Κλείσιμο").performClick()
        compose.awaitGone("Διεύθυνση")
        openEditor()
        compose.onAllNodes(isToggleable())[1].assertIsOn()
        compose.onAllNodes(isToggleable())[6].assertIsOff()
    }

    @Test
    fun grantAccessListsTheMemberAndAFailureShowsInTheEditor() {
        openEditor()
        pickUser("ελένη", "Ελένη Γεωργίου")
        compose.onAllNodes(isToggleable())[7].performScrollTo().performClick()
        tap("Προσθήκη μέλους")
        compose.await("Ελένη Γεωργίου: Προσθήκη ζώων")
        pickUser("Γιώργος", "Γιώργος Παπαδόπουλος")
        tap("Προσθήκη μέλους")
        // Adding the stable's owner as a member is refused, and the server's message shows in the
        // editor.
        compose.await("Ο χρήστης Γιώργος Παπαδόπουλος είναι ο ιδιοκτήτης του στάβλου")
    }

    @Test
    fun deleteAfterConfirmingRemovesTheStableAndClosesTheEditor() {
        openEditor()
        tap("Διαγραφή στάβλου")
        compose.click("Επιβεβαίωση")
        // Both the row and the editor close, while the other stable stays listed.
        compose.awaitGone("Στάβλος Κοιλάδας").awaitGone("Διεύθυνση").await("Φάρμα Ολύμπου")
    }

    @Test
    fun transferMakesTheUserOwnerAndTheEditorStaysOnTheStable() {
        openEditor()
        pickUser("Μαρία", "Μαρία Νικολάου")
        tap("Μεταβίβαση ιδιοκτησίας")
        compose.click("Επιβεβαίωση")
        compose.await("Ιδιοκτήτης: Μαρία Νικολάου").awaitGone("Ιδιοκτήτης: Γιώργος Παπαδόπουλος")
        // The new owner is no longer listed as a member of the stable.
        compose.awaitGone("Μαρία Νικολάου: Προσθήκη ζώων, Έλεγχοι κοπαδιού, Γεννήσεις").await("Διεύθυνση")
    }

    @Test
    fun aRefusedSaveShowsTheServersMessage() {
        openEditor()
        field("Όνομα").performTextClearance()
        tap("Αποθήκευση")
        compose.awaitSnackbar("Το όνομα του στάβλου δεν μπορεί να είναι κενό")
        // After the refused save, the row keeps its old name and owner.
        compose.onNode(hasText("Στάβλος Κοιλάδας") and hasText("Ιδιοκτήτης: Γιώργος Παπαδόπουλος")).assertExists()
    }

    @Test
    fun aFetchEndingAfterALaterRowsIsDropped() {
        // The first stable's fetch is held until the second one's editor shows.
        val gate = Job()
        // A client plugin suspends any request whose URL contains st1 until gate completes, so the
        // first editor's fetch ends after the second editor has loaded.
        val held = StablesApi(backend.client.config { install(createClientPlugin("held") { onRequest { r, _ -> if ("st1" in r.url.buildString()) gate.join() } }) })
        compose.setContent { AllStablesScreen(backend.adminApi, held, SessionStore()) }
        edit("Στάβλος Κοιλάδας")
        edit("Φάρμα Ολύμπου")
        // The second stable's address appearing shows that its editor has loaded.
        compose.await("Κατερίνη")
        gate.complete()
        // A fixed wait gives the released fetch time to return. The field must still show the
        // second stable's address, which shows the late result was not applied.
        Thread.sleep(1000)
        field("Διεύθυνση").assert(hasText("Κατερίνη"))
    }
}
