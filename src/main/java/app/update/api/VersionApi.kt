package app.update.api

import app.update.model.UpdatesResponse
import i.b.n
import app.meta.d_2
import app.meta.p

/**
 * Path and parameter name must match the server; renaming either changes the request.
 */
interface VersionApi {
    @d_2("static/api/version.js")
    fun fetchVersion(@p("versionCode") vc: Int): n<UpdatesResponse>
}
