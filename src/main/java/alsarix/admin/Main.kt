package alsarix.admin

import alsarix.admin.network.*
import alsarix.admin.session.SessionStore
import alsarix.admin.ui.AllStablesScreen
import alsarix.admin.ui.StableScreen
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

fun main() {
    val client = amsHttpClient(System.getenv("AMS_API_URL") ?: "http://localhost:8080/")
    val adminApi = AdminApi(client)
    val stablesApi = StablesApi(client)
    val variationApi = VariationApi(client)
    val herdChecksApi = HerdChecksApi(client)
    val session = SessionStore()
    application {
        Window(onCloseRequest = ::exitApplication, title = "AMS Admin ${AppBuildInfo.VERSION}") {
            MaterialTheme { App(adminApi, stablesApi, variationApi, herdChecksApi, session) }
        }
    }
}

// The list of all stables, or the selected stable's screen while one is selected.
@Composable
fun App(
    adminApi: AdminApi,
    stablesApi: StablesApi,
    variationApi: VariationApi,
    herdChecksApi: HerdChecksApi,
    session: SessionStore,
) {
    val stableId = session.selectedStableId
    if (stableId == null) {
        AllStablesScreen(adminApi, stablesApi, session)
    } else {
        StableScreen(stableId, session, stablesApi, variationApi, herdChecksApi)
    }
}
