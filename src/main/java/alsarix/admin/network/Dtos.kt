package alsarix.admin.network

import kotlinx.serialization.Serializable

@Serializable
data class AdminStablesPage(val items: List<AdminStableDto>)

@Serializable
data class AdminStableDto(
    val id: String, val name: String, val ownerUserId: String, val ownerName: String,
    val operations: List<String>, val isOwnerActive: Boolean,
)

@Serializable
data class UserDto(val id: String, val displayName: String)

@Serializable
data class OwnerPermissionsRequest(
    val canRegisterAnimals: Boolean, val canGrantAccess: Boolean, val canRunHerdChecks: Boolean,
    val canHandover: Boolean, val canAddVariations: Boolean, val canApplyForTags: Boolean,
)

@Serializable
data class StableDto(
    val id: String, val name: String, val address: String, val ownerUserId: String,
    val canRegisterAnimals: Boolean = true, val canGrantAccess: Boolean = true,
    val canRunHerdChecks: Boolean = true, val canHandover: Boolean = true,
    val canAddVariations: Boolean = true, val canApplyForTags: Boolean = true,
    val ownerNotifications: Boolean = true, val members: List<StableMemberDto> = emptyList(),
    val operations: List<OperationDto> = emptyList(),
)

@Serializable
data class StableMemberDto(
    val userId: String, val displayName: String, val canAddAnimals: Boolean, val canRunHerdChecks: Boolean,
    val canHandover: Boolean, val canEditTags: Boolean, val canRegisterBirths: Boolean,
    val canManageMembers: Boolean, val handoverNotifications: Boolean,
)

@Serializable
data class OperationDto(val id: String, val code: String)

@Serializable
data class UpdateStableRequest(val name: String, val address: String)

@Serializable
data class AnimalDto(
    val id: String, val tag: String, val species: String, val sex: String, val birthDate: String,
    val operationId: String,
)

// type: handover, removal or death; status: pending or submitted. deathDates: animal id to yyyy-MM-dd.
@Serializable
data class VariationDto(
    val id: String, val type: String, val status: String, val animals: List<AnimalDto>,
    val deathDates: Map<String, String> = emptyMap(),
)

// status: pending or registered.
@Serializable
data class PendingAnimalEntryDto(
    val id: String, val tag: String, val species: String, val sex: String, val birthDate: String,
    val status: String,
)

@Serializable
data class AlsaRixAnimalSnapshot(val animalId: String, val tag: String, val operationId: String)

@Serializable
data class AlsaRixDto(val id: String, val date: String, val animals: List<AlsaRixAnimalSnapshot>)

@Serializable
data class AlsaRixScannedEntry(val animalId: String, val tag: String)

@Serializable
data class AlsaRixProblemEntry(val tag: String, val problem: String)

// A null tag type or schema means no order for that ear.
@Serializable
data class AlsaRixTagOrderInput(
    val animalId: String, val operationId: String, val leftTagType: String?, val leftSchema: String?,
    val rightTagType: String?, val rightSchema: String?,
)

// orderAssignments: animal id to the id of the tag application created for it.
@Serializable
data class CreateTagApplicationsResult(val createdRequestIds: List<String>, val orderAssignments: Map<String, String>)

@Serializable
data class TagApplicationDto(
    val id: String, val animalId: String, val animalTag: String, val operationId: String, val status: String,
    val leftTagType: String?, val rightTagType: String?, val createdAt: String,
)
