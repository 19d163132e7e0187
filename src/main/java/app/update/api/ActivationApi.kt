package app.update.api

import app.update.model.ActivationResponse
import i.b.n
import app.meta.d_2
import app.meta.p

/**
 * Serial and uniqid names are sent as written; changing them alters the request.
 */
interface ActivationApi {
    @d_2("activate.php")
    fun activate(@p("serial") serial: String, @p("uniqid") uniqid: String): n<ActivationResponse>
}
