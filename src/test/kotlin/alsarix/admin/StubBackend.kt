package alsarix.admin

import alsarix.admin.network.*
import alsarix.admin.session.SessionStore
import alsarix.admin.stub.startStub
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import java.net.ServerSocket
import org.junit.rules.ExternalResource

// The stand-in on a free port for each test, and the API classes pointed at it.
class StubBackend : ExternalResource() {
    /**
     * Port 0 lets the system pick a free port; the socket is closed at once so the stub can bind
     * that port itself.
     */
    val port = ServerSocket(0).use { it.localPort }
    /**
     * Lazy, so the server starts in before() rather than when the rule is built.
     */
    private val server = lazy { startStub(port) }
    val client = amsHttpClient("http://127.0.0.1:$port/")
    val adminApi = AdminApi(client)
    val stablesApi = StablesApi(client)
    val variationApi = VariationApi(client)
    val herdChecksApi = HerdChecksApi(client)

    override fun before() {
        server.value
    }

    override fun after() {
        server.value.stop(0, 0)
    }

    // The whole program on its first screen.
    fun ComposeContentTestRule.app(session: SessionStore = SessionStore()) = session.also {
        setContent { App(adminApi, stablesApi, variationApi, herdChecksApi, it) }
    }

    // The program on stable st1, acting as its owner u1.
    fun ComposeContentTestRule.stable(tab: String) = apply {
        app(SessionStore().apply { startActingAs("u1", "Γιώργος Παπαδόπουλος"); setSelectedStable("st1") })
        // The tab may not be on screen yet, so it is awaited before the click.
        await(tab).click(tab)
    }
}

fun ComposeContentTestRule.await(text: String, substring: Boolean = false) = apply {
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}

fun ComposeContentTestRule.awaitGone(text: String) = apply {
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
}

fun SemanticsNodeInteractionsProvider.click(text: String) = onNodeWithText(text).performClick()

// A snackbar leaves after seconds of the test clock: the clock is stepped by hand while it shows.
fun ComposeContentTestRule.awaitSnackbar(text: String) {
    // Held still so the snackbar's timer can't run out between checks; each round steps one frame
    // and sleeps 20 ms, so 300 rounds wait about 6 s.
    mainClock.autoAdvance = false
    repeat(300) {
        if (onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()) {
            // Past its time on screen, the clock runs by itself again.
            mainClock.advanceTimeBy(10_000)
            mainClock.autoAdvance = true
            return
        }
        mainClock.advanceTimeByFrame()
        Thread.sleep(20)
    }
    throw AssertionError("No snackbar: $text")
}
