/*
 * Runs AllStablesScreen inside App against the local server that StubBackend starts on a free port
 * for each test. The tests cover listing, server-side search, opening a stable as its owner and
 * going back, and a failed request.
 */
package alsarix.admin

import alsarix.admin.network.AdminApi
import alsarix.admin.network.amsHttpClient
import alsarix.admin.session.SessionStore
import alsarix.admin.ui.AllStablesScreen
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class AllStablesScreenTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun listsTheStablesAndSearchNarrowsThemOnTheServer(): Unit = with(backend) {
        compose.app()
        // await returns the rule, so checks chain, and each waits up to 10 seconds.
        compose.await("Στάβλος Κοιλάδας").await("Ιδιοκτήτης: Κώστας Δημητρίου").await("GR-LAR-001, GR-LAR-002")
        // The server matches owner names too, whatever the case.
        compose.onNode(hasSetTextAction()).performTextInput("ΜΑΡΊΑ")
        // The first stable disappearing shows that the list now holds the server's search result.
        compose.awaitGone("Στάβλος Κοιλάδας").await("Φάρμα Ολύμπου")
    }

    @Test
    fun aRowOpensTheOwnersStableAndBackReturnsToTheList(): Unit = with(backend) {
        val session = compose.app()
        compose.await("Φάρμα Ολύμπου").click("Φάρμα Ολύμπου")
        compose.await("Ως Μαρία Νικολάου")
        // Opening a row makes the session act as that stable's owner and selects the stable.
        assertEquals("u2", session.actingAsUserId)
        assertEquals("st2", session.selectedStableId)
        compose.onNodeWithContentDescription("Πίσω").performClick()
        compose.await("Στάβλος Κοιλάδας")
        // Back clears the acting owner, and App returns to the list.
        assertEquals(null, session.actingAsUserId)
    }

    @Test
    fun aServerErrorShowsItsTextInPlaceOfTheList() {
        // The base URL carries an extra /v0/ prefix, so the admin request reaches a path the
        // server does not serve, and its error text is shown.
        val api = AdminApi(amsHttpClient("http://127.0.0.1:${backend.port}/v0/"))
        compose.setContent { AllStablesScreen(api, backend.stablesApi, SessionStore()) }
        compose.await("Δεν υπάρχει η διαδρομή /v0/api/admin/stables")
    }
}
