// Written by hand in the form that Compose's Gradle resource task generates: one StringResource
// per key, each pointing at its line of the strings file below (byte offset and length).
@file:OptIn(InternalResourceApi::class)

package amsadmin.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

object Res {
    object string
}

/**
 * offset and size are a byte range in the .cvr file; each entry starts one byte after the last
 * ends, e.g. 0 + 77, then 78.
 */
private fun string(key: String, offset: Long, size: Long) = StringResource(
    "string:$key", key,
    setOf(ResourceItem(setOf(), "composeResources/amsadmin.composeapp.generated.resources/values/strings.commonMain.cvr", offset, size)),
)

val Res.string.all_stables_empty get() = string("all_stables_empty", 0, 77)

val Res.string.all_stables_owner_label get() = string("all_stables_owner_label", 78, 67)

val Res.string.all_stables_title get() = string("all_stables_title", 146, 65)

val Res.string.common_error_generic get() = string("common_error_generic", 212, 72)

val Res.string.common_search get() = string("common_search", 285, 45)

val Res.string.stables_updated get() = string("stables_updated", 331, 79)
