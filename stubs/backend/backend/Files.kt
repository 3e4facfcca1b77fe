package backend

import java.io.File
import java.net.URLConnection

/** The file server: UF takes raw bytes (or multipart parts), SF turns an upload into a stored file, DF deletes one. */
object FileServer {
    /** UF: the raw body (or each multipart file) kept under a temporary name: data.filename. */
    fun upload(store: Store, body: Body): Map<String, Any?> {
        val names = (body.files.map { it.second }.ifEmpty { listOf(body.raw) }).map { bytes ->
            store.token().also { store.uploads[it] = bytes }
        }
        return mapOf("filename" to names.first(), "filenames" to names)
    }

    /** SF: fields filename (from UF), ext, width, height. data = {Filename, Extension, Width, Height}. */
    fun save(call: Call): Map<String, Any?> {
        val store = call.store
        val bytes = store.uploads.remove(call.str("filename")) ?: throw Fail("The uploaded file was not found. Please upload it again.")
        val ext = call.str("ext").filter { it.isLetterOrDigit() }.lowercase().ifEmpty { "bin" }
        val file = StoredFile(store.token(), ext, call.int("width"), call.int("height"), call.self.id, bytes)
        store.files["${file.name}.${file.ext}"] = file
        return mapOf("Filename" to file.name, "Extension" to file.ext, "Width" to file.width, "Height" to file.height)
    }

    /** DF (on /SF with methodName=DF, or /DF): filename = "<Filename>.<Extension>", one of the caller's files. */
    fun delete(call: Call): Any? {
        val name = call.str("filename")
        if (call.store.files[name]?.owner != call.self.id) throw Fail("The file was not found.")
        call.store.files.remove(name)
        return null
    }

    /**
     * A download: "<name>.<ext>" or its size variants "<name>_n1|_n2|_n3.<ext>" (same bytes). /dl/ serves stored files,
     * /cn/ (content) serves stored files and then files of seed/cn/. Returns (content type, bytes) or null.
     */
    fun find(store: Store, content: Boolean, path: String): Pair<String, ByteArray>? {
        val name = path.substringAfterLast('/')
        val plain = name.replace(Regex("_n[123](\\.[^.]*)$"), "$1")
        val bytes = store.files[plain]?.bytes ?: store.files[name]?.bytes
            ?: if (content) listOf(plain, name).map { File(File(store.seedDir, "cn"), it) }.firstOrNull { it.isFile }?.readBytes() else null
        return bytes?.let { (URLConnection.guessContentTypeFromName(plain) ?: "application/octet-stream") to it }
    }
}
