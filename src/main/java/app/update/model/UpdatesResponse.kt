/*
 * Jackson-mapped result of an update check. It holds version numbers, a version name, a changelog,
 * per-architecture URLs and an optional blocked text. Unknown JSON keys are ignored rather than
 * failing the parse.
 */
package app.update.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class UpdatesResponse(
    @JsonProperty("currentVersion")
    val currentVersion: Int,
    @JsonProperty("oldestSecureVersion")
    val oldestSecureVersion: Int,
    @JsonProperty("currentVersionName")
    val currentVersionName: String,
    @JsonProperty("changelog")
    val changelog: String,
    @JsonProperty("url")
    val url: UpdateUrls,
    @JsonProperty("blocked")
    val blocked: String?
)
