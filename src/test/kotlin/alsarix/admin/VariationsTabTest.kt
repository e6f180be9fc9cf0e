package alsarix.admin

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import org.junit.Rule
import org.junit.Test

class VariationsTabTest {
    @get:Rule
    val backend = StubBackend()

    @get:Rule
    val compose = createComposeRule()

    private fun open(variation: String) = with(backend) {
        compose.stable("Μεταβολές")
        compose.await(variation).click(variation)
    }

    @Test
    fun aHandoverRowRemovesItsAnimal() {
        open("Παράδοση · Σε εκκρεμότητα · 3 ζώα")
        compose.await("GR100001").onAllNodesWithText("Αφαίρεση")[0].performClick()
        compose.await("Παράδοση · Σε εκκρεμότητα · 2 ζώα").awaitGone("GR100001")
    }

    @Test
    fun aDeathRowRemovesItsAnimal() {
        open("Θάνατος · Σε εκκρεμότητα · 2 ζώα")
        compose.await("2026-11-25").onAllNodesWithText("Αφαίρεση")[1].performClick()
        compose.await("Θάνατος · Σε εκκρεμότητα · 1 ζώα").awaitGone("GR100005")
    }

    @Test
    fun editingADeathDateShowsTheNewDateAndRefusesABadOne() {
        open("Θάνατος · Σε εκκρεμότητα · 2 ζώα")
        compose.await("2026-11-20").onAllNodesWithText("Ημερομηνία")[0].performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextReplacement("2026-13-01")
        compose.click("Αποθήκευση")
        compose.await("Μη έγκυρη ημερομηνία: 2026-13-01", substring = true)
        field.performTextReplacement("2026-11-21")
        compose.click("Αποθήκευση")
        compose.await("2026-11-21").awaitGone("2026-11-20")
    }

    @Test
    fun detailsShowTheAnimal() {
        open("Παράδοση · Σε εκκρεμότητα · 3 ζώα")
        compose.await("GR100003").onAllNodesWithText("Στοιχεία")[2].performClick()
        compose.await("Είδος: Πρόβατο\nΦύλο: Θ\nΓέννηση: 2024-01-20\nΕκμετάλλευση: GR-LAR-002")
    }

    @Test
    fun aSubmittedVariationsRowsOfferNoAction() {
        open("Απομάκρυνση · Υποβλήθηκε · 1 ζώα")
        compose.await("GR100006").onAllNodesWithText("Αφαίρεση").assertCountEquals(0)
        compose.onAllNodesWithText("Ημερομηνία").assertCountEquals(0)
    }
}
