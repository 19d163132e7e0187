/*
 * Jackson-mapped activation reply with a nullable activation value and nullable error text.
 */
package app.update.model

import com.fasterxml.jackson.annotation.JsonProperty

data class ActivationResponse(
    @JsonProperty("activation")
    val activation: String?,
    @JsonProperty("error")
    val error: String?
)
