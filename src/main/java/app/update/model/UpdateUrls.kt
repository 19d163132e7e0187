/*
 * Jackson-mapped pair of URL strings read from the JSON keys arm and x86.
 */
package app.update.model

import com.fasterxml.jackson.annotation.JsonProperty

data class UpdateUrls(
    @JsonProperty("arm")
    val arm: String,
    @JsonProperty("x86")
    val x86: String
)
