package alsarix.admin.session

import androidx.compose.runtime.*

// Who the admin acts as and which stable is open, as Compose state.
class SessionStore {
    var actingAsUserId by mutableStateOf<String?>(null)
        private set
    var actingAsName by mutableStateOf<String?>(null)
        private set
    var selectedStableId by mutableStateOf<String?>(null)
        private set

    fun startActingAs(userId: String, name: String) {
        actingAsUserId = userId
        actingAsName = name
    }

    fun setSelectedStable(id: String) {
        selectedStableId = id
    }

    // Also closes the stable, so the app returns to the list.
    fun stopActingAs() {
        actingAsUserId = null
        actingAsName = null
        selectedStableId = null
    }
}
