// The stand-in for the real backend, which can't be had here: a small Ktor server that serves every
// path of the API classes in alsarix.admin.network from data loaded at start (stubs/seed.json, or
// the file given as its argument) and kept in memory. Not part of the program.
package alsarix.admin.stub

import alsarix.admin.network.*
import io.ktor.http.HttpStatusCode
import io.ktor.http.HttpStatusCode.Companion.NotFound
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.*
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.receive
import io.ktor.server.request.uri
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.*
import java.io.File
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class StubUser(val id: String, val displayName: String, val active: Boolean = true)

// Everything the stand-in knows; the per-stable lists are keyed by stable id.
@Serializable
class StubData(
    val users: List<StubUser>,
    val stables: MutableList<StableDto>,
    val variations: MutableMap<String, MutableList<VariationDto>> = mutableMapOf(),
    val entries: MutableMap<String, MutableList<PendingAnimalEntryDto>> = mutableMapOf(),
    val herdChecks: Map<String, List<AlsaRixDto>> = emptyMap(),
    val tagApplications: MutableMap<String, MutableList<TagApplicationDto>> = mutableMapOf(),
) {
    fun user(id: String?) = users.first { it.id == id }

    fun stable(id: String) = stables.first { it.id == id }

    fun update(id: String, change: (StableDto) -> StableDto): StableDto {
        val i = stables.indexOf(stable(id))
        return change(stables[i]).also { stables[i] = it }
    }

    fun admin(s: StableDto) = user(s.ownerUserId).let {
        AdminStableDto(s.id, s.name, s.ownerUserId, it.displayName, s.operations.map { o -> o.code }, it.active)
    }

    fun changeVariation(stableId: String, id: String, change: (VariationDto) -> VariationDto): VariationDto {
        val list = variations.getValue(stableId)
        val i = list.indexOfFirst { it.id == id }
        return change(list[i]).also { list[i] = it }
    }
}

class StubError(val status: HttpStatusCode, message: String) : Exception(message)

fun fail(message: String, status: HttpStatusCode = HttpStatusCode.BadRequest): Nothing = throw StubError(status, message)

private fun date(text: String?) =
    runCatching { LocalDate.parse(text).toString() }.getOrNull() ?: fail("Μη έγκυρη ημερομηνία: $text (ΕΕΕΕ-ΜΜ-ΗΗ)")

private fun RoutingContext.p(name: String) = call.parameters[name]!!

fun startStub(port: Int, seed: File = File("stubs/seed.json"), wait: Boolean = false) =
    embeddedServer(CIO, port = port, host = "127.0.0.1") { stub(Json.decodeFromString(seed.readText())) }.start(wait)

fun main(args: Array<String>) {
    startStub(System.getenv("AMS_STUB_PORT")?.toInt() ?: 8080, File(args.firstOrNull() ?: "stubs/seed.json"), wait = true)
}

private fun Application.stub(data: StubData) {
    install(ContentNegotiation) { json() }
    intercept(ApplicationCallPipeline.Plugins) {
        try { proceed() } catch (e: StubError) { call.respondText(e.message!!, status = e.status) }
    }
    // Every read and change holds the data's lock, so a later read sees each change whole.
    fun <T> locked(block: StubData.() -> T) = synchronized(data) { data.block() }
    suspend fun RoutingContext.change(block: StubData.() -> Unit) {
        locked(block)
        call.respond(HttpStatusCode.NoContent)
    }
    routing {
        route("api/admin") {
            get("stables") {
                val q = call.parameters["search"]
                call.respond(locked {
                    AdminStablesPage(stables.map(::admin).filter { q == null || it.name.contains(q, true) || it.ownerName.contains(q, true) })
                })
            }
            put("stables/{id}/owner-permissions") {
                val r = call.receive<OwnerPermissionsRequest>()
                change {
                    update(p("id")) {
                        it.copy(
                            canRegisterAnimals = r.canRegisterAnimals, canGrantAccess = r.canGrantAccess,
                            canRunHerdChecks = r.canRunHerdChecks, canHandover = r.canHandover,
                            canAddVariations = r.canAddVariations, canApplyForTags = r.canApplyForTags,
                        )
                    }
                }
            }
            put("stables/{id}/owner-notifications") {
                change { update(p("id")) { it.copy(ownerNotifications = p("enabled").toBooleanStrict()) } }
            }
            post("stables/{id}/members") {
                val m = call.receive<StableMemberDto>()
                change {
                    val u = user(m.userId)
                    update(p("id")) { s ->
                        if (s.ownerUserId == u.id) fail("Ο χρήστης ${u.displayName} είναι ο ιδιοκτήτης του στάβλου")
                        s.copy(members = s.members.filter { it.userId != u.id } + m.copy(displayName = u.displayName))
                    }
                }
            }
            post("stables/{id}/transfer") {
                change {
                    val u = user(p("newOwnerId"))
                    update(p("id")) { s -> s.copy(ownerUserId = u.id, members = s.members.filter { it.userId != u.id }) }
                }
            }
            get("users") {
                call.respond(locked { users.filter { it.displayName.contains(p("query"), true) }.map { UserDto(it.id, it.displayName) } })
            }
        }
        route("api/stables/{s}") {
            get { call.respond(locked { stable(p("s")) }) }
            put {
                val r = call.receive<UpdateStableRequest>()
                if (r.name.isBlank()) fail("Το όνομα του στάβλου δεν μπορεί να είναι κενό")
                call.respond(locked { update(p("s")) { it.copy(name = r.name.trim(), address = r.address.trim()) } })
            }
            delete { change { stables.remove(stable(p("s"))) } }
            get("variations") { call.respond(locked { variations[p("s")].orEmpty() }) }
            delete("variations/{v}/animals/{a}") {
                call.respond(locked {
                    changeVariation(p("s"), p("v")) { v ->
                        v.copy(animals = v.animals.filter { it.id != p("a") }, deathDates = v.deathDates - p("a"))
                    }
                })
            }
            put("variations/{v}/animals/{a}/death-date") {
                val d = date(call.parameters["date"])
                call.respond(locked { changeVariation(p("s"), p("v")) { it.copy(deathDates = it.deathDates + (p("a") to d)) } })
            }
            get("entries") { call.respond(locked { entries[p("s")].orEmpty() }) }
            put("entries/{e}") {
                val e = call.receive<PendingAnimalEntryDto>()
                val birth = date(e.birthDate)
                call.respond(locked {
                    val list = entries.getValue(p("s"))
                    val i = list.indexOfFirst { it.id == p("e") }
                    e.copy(id = list[i].id, birthDate = birth, status = list[i].status).also { list[i] = it }
                })
            }
            delete("entries/{e}") { change { entries.getValue(p("s")).removeIf { it.id == p("e") } } }
            get("herd-checks") { call.respond(locked { herdChecks[p("s")].orEmpty() }) }
            post("herd-checks/{c}/tag-applications") {
                val orders = call.receive<List<AlsaRixTagOrderInput>>()
                call.respond(locked {
                    val check = herdChecks[p("s")].orEmpty().firstOrNull { it.id == p("c") }
                        ?: fail("Ο έλεγχος ${p("c")} δεν βρέθηκε", NotFound)
                    val list = tagApplications.getOrPut(p("s")) { mutableListOf() }
                    val assigned = orders.associate { o ->
                        val a = check.animals.first { it.animalId == o.animalId }
                        val id = "ta-" + UUID.randomUUID().toString().take(8)
                        list += TagApplicationDto(
                            id, o.animalId, a.tag, o.operationId, "pending", o.leftTagType, o.rightTagType, LocalDate.now().toString(),
                        )
                        o.animalId to id
                    }
                    CreateTagApplicationsResult(assigned.values.toList(), assigned)
                })
            }
            get("tag-applications") { call.respond(locked { tagApplications[p("s")].orEmpty() }) }
            delete("tag-applications/{t}") { change { tagApplications.getValue(p("s")).removeIf { it.id == p("t") } } }
        }
        get("{...}") { fail("Δεν υπάρχει η διαδρομή ${call.request.uri}", NotFound) }
    }
}
