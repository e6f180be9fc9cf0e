/*
 * An admin screen that lists every stable with a debounced search and lets the admin open one
 * stable in an inline editor. The search text drives a keyed effect that loads the rows into
 * shared state. Choosing a row either hands it to onStableClick or, once an editor is already
 * open, opens the editor, which fetches the full stable through StablesApi. Every editor action
 * calls AdminApi or StablesApi, reports failures in a snackbar and reloads the list with the
 * current search. At 840dp and wider the list and editor sit side by side; narrower screens
 * animate between one pane and the other.
 */
package alsarix.admin.ui

import amsadmin.composeapp.generated.resources.Res
import amsadmin.composeapp.generated.resources.all_stables_empty
import amsadmin.composeapp.generated.resources.all_stables_owner_label
import amsadmin.composeapp.generated.resources.all_stables_title
import amsadmin.composeapp.generated.resources.common_error_generic
import amsadmin.composeapp.generated.resources.common_search
import amsadmin.composeapp.generated.resources.stables_updated
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource

import alsarix.admin.network.AdminApi
import alsarix.admin.network.AdminStableDto
import alsarix.admin.network.StableDto
import alsarix.admin.network.StablesApi
import alsarix.admin.network.UpdateStableRequest
import alsarix.admin.session.SessionStore

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The default onStableClick does not open the editor. It puts the session into acting as the row's
 * owner and then selects the stable, in that order. Callers can pass their own handler instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllStablesScreen(
    adminApi: AdminApi,
    stablesApi: StablesApi,
    session: SessionStore,
    onStableClick: (AdminStableDto) -> Unit = { s ->
        session.startActingAs(s.ownerUserId, s.ownerName)
        session.setSelectedStable(s.id)
    },
) {
    // All screen state lives here and is shared by the list pane, the editor pane and every
    // callback below. editingAdmin is the chosen row and editingFull is its fetched detail. The
    // editor is open exactly when editingAdmin is non-null.
    var search by remember { mutableStateOf("") }
    // Starts true so the first composition shows the spinner rather than the empty-list card,
    // before the first query returns.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var stables by remember { mutableStateOf<List<AdminStableDto>>(emptyList()) }
    var editingAdmin by remember { mutableStateOf<AdminStableDto?>(null) }
    var editingFull by remember { mutableStateOf<StableDto?>(null) }
    var editingLoading by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Both strings are resolved during composition because stringResource is composable and cannot
    // be called from the coroutines and callbacks that use them.
    val errorGeneric = stringResource(Res.string.common_error_generic)
    val stablesUpdated = stringResource(Res.string.stables_updated)

    // Keying on search restarts this block on every change and cancels the previous run. A run
    // cancelled during the delay never queries. For example, typing "ab" quickly sends only one
    // request, for "ab", 300ms after the last key. The first run uses the initial empty search.
    LaunchedEffect(search) {
        // Debounce typing before querying.
        delay(300)
        loading = true
        error = null
        // A blank or whitespace-only query is sent as null rather than as an empty filter. Any
        // failure, including a network error, becomes the error text, and the generic string is
        // used when the exception has no message. A keystroke's cancellation is passed on.
        runCatching { adminApi.listAllStables(search.ifBlank { null }) }
            .onSuccess {
                // The list is replaced only on success, so after a failure the previous rows stay
                // in state even though the error text is shown instead of them.
                stables = it.items
                loading = false
            }
            .onFailure {
                if (it is CancellationException) throw it
                error = it.message ?: errorGeneric
                loading = false
            }
    }

    // Opens or switches the editor for a row. The full stable is fetched with the owner's id
    // alongside the stable id; a fetch that ends after another row was chosen is dropped.
    fun openEditor(s: AdminStableDto) {
        // Setting editingAdmin first makes inlineMode true at once, and clearing editingFull makes
        // EditorPane show its spinner until the fetch returns. Clearing editingAdmin elsewhere,
        // through close, delete or a new selection, also causes this fetch's result to be dropped.
        editingAdmin = s
        editingFull = null
        editingLoading = true
        scope.launch {
            runCatching { stablesApi.getAsAdmin(s.id, s.ownerUserId) }
                .also { if (editingAdmin != s) return@launch }
                .onSuccess {
                    editingFull = it
                    editingLoading = false
                }
                .onFailure {
                    // On a failed fetch the snackbar is shown before the editor is closed.
                    // showSnackbar suspends, so editingAdmin is reset only after the snackbar is
                    // dismissed or times out.
                    editingLoading = false
                    snackbarHostState.showSnackbar(it.message ?: errorGeneric)
                    editingAdmin = null
                }
        }
    }

    // Drives both layouts and also changes what a row click does.
    val inlineMode = editingAdmin != null

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(Res.string.all_stables_title)) }) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        @Composable
        fun StablesListPane(modifier: Modifier) {
            // A local composable so that both layouts render the same list with the same captured
            // state.
            Column(modifier.fillMaxSize().padding(16.dp)) {
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(Res.string.common_search)) },
                    leadingIcon = { Icon(Icons.Filled.Search, null) },
                    singleLine = true,
                    shape = RoundedCornerShape(28.dp),
                )
                Spacer(Modifier.size(12.dp))
                // The order sets precedence: the spinner wins over an error, and an error wins
                // over both the empty card and any rows left over from earlier.
                when {
                    loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AmsLoadingIndicator() }
                    error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
                    stables.isEmpty() -> Surface(
                        color = MaterialTheme.colorScheme.surfaceVariant,
                        shape = MaterialTheme.shapes.medium,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(Res.string.all_stables_empty), Modifier.padding(16.dp))
                    }
                    else -> {
                        LazyColumn(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            contentPadding = PaddingValues(bottom = 16.dp),
                        ) {
                            // Rows are keyed by id, so ids in the loaded list must be unique or
                            // the LazyColumn fails. Selection is matched by id, not by object
                            // equality.
                            items(stables, key = { it.id }) { s ->
                                AllStablesRow(
                                    stable = s,
                                    selected = editingAdmin?.id == s.id,
                                    onClick = { if (inlineMode) openEditor(s) else onStableClick(s) },
                                    onEdit = { openEditor(s) },
                                )
                            }
                        }
                    }
                }
            }
        }

        BoxWithConstraints(Modifier.padding(padding).fillMaxSize()) {
            // The two-pane layout starts at 840dp of available width inside the scaffold padding.
            val wide = maxWidth >= 840.dp

            // Does nothing unless both the fetched stable and the row's owner id are present.
            // After a successful update the editor takes the returned stable. The list reload's
            // failure is ignored, and the confirmation snackbar follows the reload.
            val onSave: (UpdateStableRequest) -> Unit = { req ->
                val target = editingFull
                val ownerId = editingAdmin?.ownerUserId
                if (target != null && ownerId != null) {
                    scope.launch {
                        runCatching { stablesApi.updateAsAdmin(target.id, ownerId, req) }
                            .onFailure { snackbarHostState.showSnackbar(it.message ?: errorGeneric) }
                            .onSuccess { updated ->
                                editingFull = updated
                                runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                                    .onSuccess { stables = it.items }
                                snackbarHostState.showSnackbar(stablesUpdated)
                            }
                    }
                }
            }
            // Clearing both fields closes the editor in either layout. It also makes any detail
            // fetch still running from openEditor drop its result.
            val onClose: () -> Unit = {
                editingAdmin = null
                editingFull = null
            }
            // The six flags go to setStableOwnerPermissions in the order received. Only the list
            // is reloaded afterwards; editingFull is not refreshed.
            val onSetOwnerPerms: (Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit =
                { r, g, c, h, av, at ->
                    val target = editingFull
                    if (target != null) {
                        scope.launch {
                            runCatching { adminApi.setStableOwnerPermissions(target.id, r, g, c, h, av, at) }
                                .onFailure { snackbarHostState.showSnackbar(it.message ?: errorGeneric) }
                                .onSuccess {
                                    runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                                        .onSuccess { stables = it.items }
                                }
                        }
                    }
                }
            // Sends one on or off value for the stable's owner notifications, then reloads the
            // list, ignoring the reload's failure.
            val onSetOwnerNotif: (Boolean) -> Unit =
                { v: Boolean ->
                    val target = editingFull
                    if (target != null) {
                        scope.launch {
                            runCatching { adminApi.setStableOwnerNotifications(target.id, v) }
                                .onFailure { snackbarHostState.showSnackbar(it.message ?: errorGeneric) }
                                .onSuccess {
                                    runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                                        .onSuccess { stables = it.items }
                                }
                        }
                    }
                }
            // Unlike the other callbacks this is a suspend function and does not wrap the grant
            // call. A failure from grantStableAccess reaches whoever invoked it, and only the list
            // reload afterwards is guarded.
            val onGrantAccess: suspend (String, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit =
                { userId: String, ca: Boolean, ch: Boolean, hh: Boolean, te: Boolean, br: Boolean, cm: Boolean, hn: Boolean ->
                    val stable = editingFull
                    if (stable != null) {
                        adminApi.grantStableAccess(stable.id, userId, ca, ch, hh, te, br, cm, hn)
                        runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                            .onSuccess { stables = it.items }
                    }
                }
            // On success the editor is closed before the reload, so the deleted stable's detail is
            // never shown again. On failure the editor stays open with a snackbar.
            val onDelete: () -> Unit =
                {
                    val target = editingFull
                    val ownerId = editingAdmin?.ownerUserId
                    if (target != null && ownerId != null) {
                        scope.launch {
                            runCatching { stablesApi.deleteAsAdmin(target.id, ownerId) }
                                .onFailure { snackbarHostState.showSnackbar(it.message ?: errorGeneric) }
                                .onSuccess {
                                    editingAdmin = null
                                    editingFull = null
                                    runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                                        .onSuccess { stables = it.items }
                                }
                        }
                    }
                }
            // ownerId is only checked for presence and is not sent. The transfer call takes just
            // the stable id and the new owner id.
            val onTransfer: (String) -> Unit =
                { newOwnerId: String ->
                    val target = editingFull
                    val ownerId = editingAdmin?.ownerUserId
                    if (target != null && ownerId != null) {
                        scope.launch {
                            runCatching { adminApi.transferStableOwnership(target.id, newOwnerId) }
                                .onFailure { snackbarHostState.showSnackbar(it.message ?: errorGeneric) }
                                .onSuccess {
                                    runCatching { adminApi.listAllStables(search.ifBlank { null }) }
                                        .onSuccess { stables = it.items }
                                    // Re-open the editor on the stable under its new owner.
                                    val updated = stables.firstOrNull { it.id == target.id }
                                    editingAdmin = updated
                                    if (updated != null) {
                                        runCatching { stablesApi.getAsAdmin(updated.id, updated.ownerUserId) }
                                            .onSuccess { editingFull = it }
                                    }
                                }
                        }
                    }
                }
            // Turns the user search into (id, displayName) pairs for the transfer picker.
            val userSearch: suspend (String) -> List<Pair<String, String>> =
                { query -> adminApi.searchUsers(query).map { it.id to it.displayName } }

            if (wide) {
                // The list pane animates over 300ms from the full width to 380dp when the editor
                // opens, and back when it closes. clipToBounds keeps the list inside the pane
                // while its width changes.
                val listPaneWidth by animateDpAsState(
                    targetValue = if (inlineMode) 380.dp else maxWidth,
                    animationSpec = tween(300),
                    label = "admin-stables-list-pane-width",
                )
                Row(Modifier.fillMaxSize()) {
                    Box(
                        Modifier.width(listPaneWidth).fillMaxHeight().clipToBounds(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        StablesListPane(Modifier.fillMaxSize())
                    }
                    // The divider and the editor exist only while a row is chosen. The editor
                    // takes all the width the list pane leaves.
                    if (inlineMode) {
                        VerticalDivider()
                        Box(Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                            EditorPane(
                                full = editingFull,
                                loading = editingLoading,
                                ownerUserId = editingAdmin?.ownerUserId,
                                stablesApi = stablesApi,
                                onClose = onClose,
                                onSave = onSave,
                                onSetOwnerPermissions = onSetOwnerPerms,
                                onSetOwnerNotifications = onSetOwnerNotif,
                                onGrantAccess = onGrantAccess,
                                onDelete = onDelete,
                                onTransferOwnership = onTransfer,
                                transferOwnershipUserSearch = userSearch,
                            )
                        }
                    }
                }
            } else {
                // Opening the editor slides it in from the full width on the right while the list
                // slides a third of its width to the left. Closing mirrors this. Fades run shorter
                // than the 280ms slides.
                AnimatedContent(
                    targetState = inlineMode,
                    transitionSpec = {
                        if (targetState) {
                            (slideInHorizontally(tween(280)) { it } + fadeIn(tween(220))) togetherWith
                                (slideOutHorizontally(tween(280)) { -it / 3 } + fadeOut(tween(150)))
                        } else {
                            (slideInHorizontally(tween(280)) { -it / 3 } + fadeIn(tween(220))) togetherWith
                                (slideOutHorizontally(tween(280)) { it } + fadeOut(tween(150)))
                        }
                    },
                    label = "admin-stables-narrow-transition",
                ) { editing ->
                    if (editing) {
                        EditorPane(
                            full = editingFull,
                            loading = editingLoading,
                            ownerUserId = editingAdmin?.ownerUserId,
                            stablesApi = stablesApi,
                            onClose = onClose,
                            onSave = onSave,
                            onSetOwnerPermissions = onSetOwnerPerms,
                            onSetOwnerNotifications = onSetOwnerNotif,
                            onGrantAccess = onGrantAccess,
                            onDelete = onDelete,
                            onTransferOwnership = onTransfer,
                            transferOwnershipUserSearch = userSearch,
                        )
                    } else {
                        StablesListPane(Modifier.fillMaxSize())
                    }
                }
            }
        }
    }
}

/**
 * Shows a spinner while the detail is loading or not yet fetched. Otherwise it passes the fetched
 * stable and every callback, unchanged, to StableInlineEditor.
 */
@Composable
private fun EditorPane(
    full: StableDto?,
    loading: Boolean,
    ownerUserId: String?,
    stablesApi: StablesApi,
    onClose: () -> Unit,
    onSave: (UpdateStableRequest) -> Unit,
    onSetOwnerPermissions: ((Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit)? = null,
    onSetOwnerNotifications: ((Boolean) -> Unit)? = null,
    onGrantAccess: (suspend (String, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean) -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    onTransferOwnership: ((String) -> Unit)? = null,
    transferOwnershipUserSearch: (suspend (String) -> List<Pair<String, String>>)? = null,
) {
    when {
        loading || full == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AmsLoadingIndicator() }
        else -> StableInlineEditor(
            stable = full,
            onClose = onClose,
            onSave = onSave,
            stablesApi = stablesApi,
            ownerUserId = ownerUserId,
            onSetOwnerPermissions = onSetOwnerPermissions,
            onSetOwnerNotifications = onSetOwnerNotifications,
            onGrantAccess = onGrantAccess,
            onDelete = onDelete,
            onTransferOwnership = onTransferOwnership,
            transferOwnershipUserSearch = transferOwnershipUserSearch,
        )
    }
}

/**
 * One card per stable. When selected it switches to primary-container colors with a primary
 * border, and the icon tile and secondary text invert to match.
 */
@Composable
private fun AllStablesRow(
    stable: AdminStableDto,
    selected: Boolean = false,
    onClick: () -> Unit,
    onEdit: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = if (selected) CardDefaults.cardColors(
            containerColor = cs.primaryContainer,
            contentColor = cs.onPrimaryContainer,
        ) else CardDefaults.cardColors(),
        border = if (selected) BorderStroke(1.dp, cs.primary) else null,
    ) {
        // The card body is the leading icon tile, a text column that takes the remaining width, an
        // optional badge and a trailing edit button.
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).background(if (selected) cs.primary else cs.primaryContainer, MaterialTheme.shapes.medium),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Home, null, tint = if (selected) cs.onPrimary else cs.onPrimaryContainer) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(stable.name, style = MaterialTheme.typography.titleMedium)
                Text(
                    stringResource(Res.string.all_stables_owner_label, stable.ownerName),
                    color = if (selected) cs.onPrimaryContainer.copy(alpha = 0.75f) else cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The operations line appears only when the list is non-empty. For example, ["a",
                // "b"] is shown as "a, b".
                if (stable.operations.isNotEmpty()) {
                    Text(
                        stable.operations.joinToString(", "),
                        color = if (selected) cs.onPrimaryContainer.copy(alpha = 0.75f) else cs.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The badge appears only when isOwnerActive is false. The spacer is added with it, so
            // active rows have no extra gap.
            if (!stable.isOwnerActive) {
                Spacer(Modifier.width(8.dp))
                InactiveOwnerBadge()
            }
            // This button always opens the editor, even when the card's own click would go to
            // onStableClick.
            IconButton(onClick = onEdit) { Icon(Icons.Filled.Home, null) }
        }
    }
}

/**
 * A small pill in the error-container colors, shown on rows whose owner is inactive.
 */
@Composable
private fun InactiveOwnerBadge() {
    Surface(color = MaterialTheme.colorScheme.errorContainer, contentColor = MaterialTheme.colorScheme.onErrorContainer, shape = MaterialTheme.shapes.small) {
        Text("", modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
    }
}
