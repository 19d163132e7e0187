// Stand-in for the app's two placeholder hosts (stubs/): a small local HTTP server. The licence
// host's activate.php always refuses; the site's static/api/version.js serves the version
// document read from the given file. BackendApi and SiteApi reach it through the backend.url and
// site.url system properties.
package standin

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class HostStandIn(private val versionFile: File) {

    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)

    val url get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/activate.php") { exchange ->
            respond(exchange, """{"activation":null,"error":"invalid key"}""")
        }
        server.createContext("/static/api/version.js") { exchange ->
            respond(exchange, versionFile.readText())
        }
    }

    fun start(): HostStandIn {
        server.start()
        System.setProperty("backend.url", url)
        System.setProperty("site.url", url)
        return this
    }

    fun stop() = server.stop(0)

    private fun respond(exchange: com.sun.net.httpserver.HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
