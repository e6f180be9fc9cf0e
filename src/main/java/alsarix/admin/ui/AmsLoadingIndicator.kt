package alsarix.admin.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// A progress indicator centred in the space it is given.
@Composable
fun AmsLoadingIndicator() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

// The confirmation that every delete, transfer and submission asks for first.
@Composable
fun ConfirmDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit, confirmEnabled: Boolean = true) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = { TextButton(onConfirm, enabled = confirmEnabled) { Text("Επιβεβαίωση") } },
        dismissButton = { TextButton(onDismiss) { Text("Άκυρο") } },
    )
}
