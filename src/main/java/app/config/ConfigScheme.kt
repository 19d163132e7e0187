/*
 * Holds the configuration flags read from JSON; keys it does not know are ignored.
 */
package app.config

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ConfigScheme(
        @JsonProperty("custom_enable")
        val custom_enable: Boolean = true
)
