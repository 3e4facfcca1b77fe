/*
 * Guesses a file's MIME type in stages: the leading bytes first, then Files.probeContentType on
 * API 26 and up, then the content resolver or the name's extension. A stage that throws or returns
 * null hands off to the next one, and directories yield null.
 */
@file:JvmName("File_Kt")

package app.cyrilix.de.base.view.extension

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLConnection
import java.nio.file.Files
import java.nio.file.Paths
import java.util.Locale

fun File.getMimeType(context: Context): String? {
    if (isDirectory) {
        return null
    }

    return try {
        FileInputStream(this).use { URLConnection.guessContentTypeFromStream(it) }
            ?: catchUrlMimeType(this, context)
    } catch (exception: IOException) {
        catchUrlMimeType(this, context)
    }
}

/**
 * Uri.fromFile gives a file scheme, so for the calls here the extension branch is taken.
 */
private fun fallbackMimeType(context: Context, uri: Uri): String? {
    return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.getType(uri)
    } else {
        var extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        // Lowercasing lets an extension like JPG match the map's lower-case entries.
        extension = extension.lowercase(Locale.getDefault())
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
}

private fun catchUrlMimeType(file: File, context: Context): String? {
    val uri = Uri.fromFile(file)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val path = Paths.get(uri.toString())
        try {
            Files.probeContentType(path) ?: fallbackMimeType(context, uri)
        } catch (exception: IOException) {
            fallbackMimeType(context, uri)
        }
    } else {
        fallbackMimeType(context, uri)
    }
}
