package alsarix.admin.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.*
import io.ktor.client.statement.bodyAsText
import io.ktor.http.*
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

// The program's one client: paths resolve against baseUrl; a non-2xx answer throws with the server's message.
fun amsHttpClient(baseUrl: String) = HttpClient(CIO) {
    install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    defaultRequest {
        url(baseUrl)
        contentType(ContentType.Application.Json)
    }
    HttpResponseValidator {
        validateResponse {
            if (!it.status.isSuccess()) throw IllegalStateException(it.bodyAsText().ifBlank { it.status.toString() })
        }
    }
}

class AdminApi(private val client: HttpClient) {
    suspend fun listAllStables(search: String?): AdminStablesPage =
        client.get("api/admin/stables") { parameter("search", search) }.body()

    suspend fun setStableOwnerPermissions(
        stableId: String, canRegisterAnimals: Boolean, canGrantAccess: Boolean, canRunHerdChecks: Boolean,
        canHandover: Boolean, canAddVariations: Boolean, canApplyForTags: Boolean,
    ) {
        val flags = OwnerPermissionsRequest(canRegisterAnimals, canGrantAccess, canRunHerdChecks, canHandover, canAddVariations, canApplyForTags)
        client.put("api/admin/stables/$stableId/owner-permissions") { setBody(flags) }
    }

    suspend fun setStableOwnerNotifications(stableId: String, enabled: Boolean) {
        client.put("api/admin/stables/$stableId/owner-notifications") { parameter("enabled", enabled) }
    }

    suspend fun grantStableAccess(
        stableId: String, userId: String, canAddAnimals: Boolean, canRunHerdChecks: Boolean, canHandover: Boolean,
        canEditTags: Boolean, canRegisterBirths: Boolean, canManageMembers: Boolean, handoverNotifications: Boolean,
    ) {
        // The server fills in the member's display name.
        val member = StableMemberDto(
            userId, "", canAddAnimals, canRunHerdChecks, canHandover, canEditTags, canRegisterBirths, canManageMembers, handoverNotifications,
        )
        client.post("api/admin/stables/$stableId/members") { setBody(member) }
    }

    suspend fun transferStableOwnership(stableId: String, newOwnerId: String) {
        client.post("api/admin/stables/$stableId/transfer") { parameter("newOwnerId", newOwnerId) }
    }

    suspend fun searchUsers(query: String): List<UserDto> =
        client.get("api/admin/users") { parameter("query", query) }.body()
}

class StablesApi(private val client: HttpClient) {
    suspend fun getAsAdmin(stableId: String, ownerUserId: String): StableDto =
        client.get("api/stables/$stableId") { parameter("asOwner", ownerUserId) }.body()

    suspend fun updateAsAdmin(stableId: String, ownerUserId: String, request: UpdateStableRequest): StableDto =
        client.put("api/stables/$stableId") {
            parameter("asOwner", ownerUserId)
            setBody(request)
        }.body()

    suspend fun deleteAsAdmin(stableId: String, ownerUserId: String) {
        client.delete("api/stables/$stableId") { parameter("asOwner", ownerUserId) }
    }
}

class VariationApi(private val client: HttpClient) {
    suspend fun list(stableId: String): List<VariationDto> =
        client.get("api/stables/$stableId/variations").body()

    suspend fun removeAnimal(stableId: String, variationId: String, animalId: String): VariationDto =
        client.delete("api/stables/$stableId/variations/$variationId/animals/$animalId").body()

    suspend fun setDeathDate(stableId: String, variationId: String, animalId: String, date: String): VariationDto =
        client.put("api/stables/$stableId/variations/$variationId/animals/$animalId/death-date") {
            parameter("date", date)
        }.body()

    suspend fun listEntries(stableId: String): List<PendingAnimalEntryDto> =
        client.get("api/stables/$stableId/entries").body()

    suspend fun updateEntry(stableId: String, entry: PendingAnimalEntryDto): PendingAnimalEntryDto =
        client.put("api/stables/$stableId/entries/${entry.id}") { setBody(entry) }.body()

    suspend fun deleteEntry(stableId: String, entryId: String) {
        client.delete("api/stables/$stableId/entries/$entryId")
    }
}

class HerdChecksApi(private val client: HttpClient) {
    suspend fun listChecks(stableId: String): List<AlsaRixDto> =
        client.get("api/stables/$stableId/herd-checks").body()

    suspend fun createTagApplications(stableId: String, checkId: String, orders: List<AlsaRixTagOrderInput>): CreateTagApplicationsResult =
        client.post("api/stables/$stableId/herd-checks/$checkId/tag-applications") { setBody(orders) }.body()

    suspend fun listTagApplications(stableId: String): List<TagApplicationDto> =
        client.get("api/stables/$stableId/tag-applications").body()

    suspend fun deleteTagApplication(stableId: String, id: String) {
        client.delete("api/stables/$stableId/tag-applications/$id")
    }
}
