package alsarix.admin.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

// A progress indicator centred in the space it is given.
@Composable
fun AmsLoadingIndicator() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

// State that a screen keeps across recompositions.
@Composable
fun <T> keep(value: T) = remember { mutableStateOf(value) }

// A dialog with a title and its content; the confirm button shows when onConfirm is given.
@Composable
fun AmsDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (() -> Unit)? = null,
    confirmText: String = "Αποθήκευση",
    confirmEnabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = content,
        confirmButton = { if (onConfirm != null) TextButton(onConfirm, enabled = confirmEnabled) { Text(confirmText) } },
        dismissButton = { TextButton(onDismiss) { Text(if (onConfirm != null) "Άκυρο" else "Κλείσιμο") } },
    )
}

// The confirmation that every delete, transfer and submission asks for first.
@Composable
fun ConfirmDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit, confirmEnabled: Boolean = true) =
    AmsDialog(text, onDismiss, onConfirm, "Επιβεβαίωση", confirmEnabled) {}
