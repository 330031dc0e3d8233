/*
 * Mirrors the JSON shapes the content API returns for search hits and project versions. Fields
 * that may be absent have defaults, and property names or SerialName values match the API's
 * snake_case keys.
 */
package dev.dorravo.launcher.modrinth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A search hit of the content API; [site] is the content site its page is on. */
@Serializable
data class ModrinthProjectHit(
    val project_id: String,
    val slug: String = "",
    val title: String,
    val description: String = "",
    val project_type: String = "mod",
    val author: String = "",
    val downloads: Long = 0,
    @Transient val site: String = "https://modrinth.com",
) {
    /**
     * A blank slug falls back to the id, so project_id AbC of type mod gives <site>/mod/AbC.
     */
    val pageUrl: String get() = "$site/$project_type/${slug.ifBlank { project_id }}"
}

/**
 * One downloadable file of a version. hashes maps an algorithm name to its digest, and installs
 * read the sha1 entry.
 */
@Serializable
data class ModrinthVersionFile(
    val url: String,
    val filename: String,
    val primary: Boolean = false,
    val hashes: Map<String, String> = emptyMap(),
)

/** One version of a project, with the files it ships. */
@Serializable
data class ModrinthVersionDetail(
    val id: String,
    @SerialName("project_id") val projectId: String = "",
    @SerialName("version_number") val versionNumber: String? = null,
    val loaders: List<String> = emptyList(),
    @SerialName("game_versions") val gameVersions: List<String> = emptyList(),
    @SerialName("date_published") val datePublished: String? = null,
    val files: List<ModrinthVersionFile> = emptyList(),
)
