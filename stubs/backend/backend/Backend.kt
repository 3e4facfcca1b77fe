package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The backend stand-in: the vendor's service (Service.svc/Do, the file server, downloads) rebuilt from the app's calls,
 * with its state in memory. Tests: `val b = Backend.start(0)`, point the app at `b.url` (system property backend.url),
 * read sign-in codes from `b.outbox` / `b.lastCode(username)`, and `b.stop()`.
 */
class Backend private constructor(private val server: HttpServer, val store: Store) {
    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"
    /** Every message the service would have sent (sign-in codes, verification codes, invitations), oldest first. */
    val outbox: List<Mail> get() = store.outbox
    /** The code of the last [kind] message to [to] (a username or e-mail address), or null. Kinds: "sign-in",
     *  "delete account", "deactivate account", "invitation" (its code is the inviter's invite code). */
    fun lastCode(to: String, kind: String = "sign-in"): String? = outbox.lastOrNull { it.to.equals(to.trim(), true) && it.kind == kind }?.code

    fun stop() = server.stop(0)

    private fun handle(x: HttpExchange) {
        try {
            val path = x.requestURI.path
            val body = Body.read(x)
            val answer: Any? = synchronized(store) {
                when {
                    path.startsWith("/dl/") || path.startsWith("/cn/") ->
                        return download(x, FileServer.find(store, path.startsWith("/cn/"), path.substring(4)))
                    path == "/Service.svc/Do" -> envelope { run(Call(store, body.fields)) }
                    path == "/FileServerService.svc/UF" -> envelope { FileServer.upload(store, body) }
                    path == "/FileServerService.svc/SF" || path == "/FileServerService.svc/DF" -> envelope {
                        val call = Call(store, body.fields).also { signIn(it) }
                        if (path.endsWith("/DF") || call.str("methodName") == "DF") FileServer.delete(call) else FileServer.save(call)
                    }
                    else -> null
                }
            }
            if (answer == null) send(x, 404, "text/plain", "Not found".toByteArray())
            else send(x, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            send(x, 500, "text/plain", (e.message ?: "error").toByteArray())
        } finally {
            x.close()
        }
    }

    private fun run(call: Call): Any? {
        val className = call.str("className")
        val methodName = call.str("methodName")
        val method = Calls.all[className]?.methods?.get(methodName) ?: throw Fail("Unknown call $className/$methodName")
        if (!method.open) signIn(call)
        return method.run(call)
    }

    private fun signIn(call: Call) {
        val session = store.sessions[call.str("authToken")]
        call.me = session?.let { store.person(it.personId) } ?: throw Fail("Your session has ended. Please sign in again.", code = LOGOUT)
    }

    /** The envelope the app reads: success + data, or success=false + errorMessage, errorTitle, errorCode. */
    private fun envelope(body: () -> Any?): Map<String, Any?> = try {
        val data = body()
        if (data == null || data == Unit) mapOf("success" to true) else mapOf("success" to true, "data" to data)
    } catch (e: Exception) {
        if (e !is Fail) e.printStackTrace()
        mapOf("success" to false, "errorMessage" to (e.message ?: e.toString()), "errorTitle" to ((e as? Fail)?.title ?: ""),
            "errorCode" to ((e as? Fail)?.code ?: ""))
    }

    private fun download(x: HttpExchange, file: Pair<String, ByteArray>?) {
        if (file == null) return send(x, 404, "text/plain", "Not found".toByteArray())
        val (type, bytes) = file
        x.responseHeaders.add("Accept-Ranges", "bytes")
        val range = Regex("bytes=(\\d*)-(\\d*)").find(x.requestHeaders.getFirst("Range") ?: "")
        if (range == null || bytes.isEmpty()) return send(x, 200, type, bytes)
        val (a, b) = range.destructured
        val from = a.toIntOrNull() ?: (bytes.size - (b.toIntOrNull() ?: bytes.size)).coerceAtLeast(0)
        val to = (if (a.isEmpty()) bytes.size - 1 else b.toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
        if (from > to) return send(x, 416, type, ByteArray(0))
        x.responseHeaders.add("Content-Range", "bytes $from-$to/${bytes.size}")
        send(x, 206, type, bytes.copyOfRange(from, to + 1))
    }

    private fun send(x: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        x.responseHeaders.add("Content-Type", type)
        val head = x.requestMethod == "HEAD"
        x.sendResponseHeaders(status, if (head || bytes.isEmpty()) -1 else bytes.size.toLong())
        if (!head && bytes.isNotEmpty()) x.responseBody.write(bytes)
    }

    companion object {
        const val LOGOUT = "0000-00000"
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        /** Starts on 127.0.0.1:[port] (0 = a free port). Seed files from [seedDir]; [onMail] sees each outbox message. */
        fun start(port: Int = 0, seedDir: File = File(System.getProperty("backend.seed") ?: "stubs/backend/seed"),
                  onMail: (Mail) -> Unit = {}): Backend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val backend = Backend(server, Store(seedDir).also { it.onMail = onMail })
            server.createContext("/") { backend.handle(it) }
            server.start()
            return backend
        }

        /** Alone: port from the first argument or -Dbackend.port (default 8765, 0 = free); prints the port and the outbox. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = (args.firstOrNull() ?: System.getProperty("backend.port") ?: "8765").toInt()
            val backend = start(port) { println("OUTBOX to ${it.to} [${it.kind}] code ${it.code}: ${it.text}") }
            println("Backend stand-in listening on ${backend.url} (seed ${backend.store.seedDir.absolutePath})")
        }
    }
}

/** A request body read as a form whatever its Content-Type says: multipart when it has a boundary, else url-encoded. */
class Body(val fields: Map<String, String>, val files: List<Pair<String, ByteArray>>, val raw: ByteArray) {
    companion object {
        fun read(x: HttpExchange): Body {
            val raw = x.requestBody.readBytes()
            val query = x.requestURI.rawQuery?.let { urlEncoded(it) } ?: emptyMap()
            val text = String(raw, Charsets.ISO_8859_1)
            val boundary = Regex("boundary=\"?([^\";]+)").find(x.requestHeaders.getFirst("Content-Type") ?: "")?.groupValues?.get(1)
                ?: text.takeIf { it.startsWith("--") }?.substringBefore("\r\n")?.removePrefix("--")
            if (boundary == null || !text.startsWith("--$boundary")) {
                val form = runCatching { urlEncoded(String(raw, Charsets.UTF_8).trim()) }.getOrDefault(emptyMap())
                return Body(query + form, emptyList(), raw)
            }
            val fields = HashMap(query)
            val files = mutableListOf<Pair<String, ByteArray>>()
            for (part in text.split("--$boundary").drop(1)) {
                if (part.startsWith("--")) break
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                if ("filename=" in head) files.add(name to content) else fields[name] = String(content, Charsets.UTF_8)
            }
            return Body(fields, files, raw)
        }

        private fun urlEncoded(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}
