/*
 * Sends the app's requests and file transfers to the backend as HTTP POSTs through Ion, and hands
 * each reply to a callback as either a JSONObject or an error. Do, SaveFile and deleteFile add
 * device, client and session fields to the caller's JSONObject and post every key as a form field.
 * The two UploadFile overloads post file content instead. Each method returns at once, and
 * whenever the Ion callback calls receiver, exactly one argument is non-null: the parsed reply, or
 * the transport or parse error. Auth, SM and App supply the shared session state and the Android
 * context.
 */
package app.cyrilix.de.base.network

import android.util.Log
import app.cyrilix.de.App
import app.cyrilix.de.R
import app.cyrilix.de.authentication.Auth
import app.cyrilix.de.base.Config
import app.cyrilix.de.base.model.SPLFileInfo
import app.cyrilix.de.base.utils.SM
import app.cyrilix.de.base.view.extension.getMimeType
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.ProgressCallback
import java.net.UnknownHostException
import java.time.ZoneId
import javax.net.ssl.SSLHandshakeException
import org.json.JSONException
import org.json.JSONObject

class Server {
    /**
     * Writes into the caller's parameters object, so the keys added here stay in it after the
     * call. A reused object carries the previous authToken, className and methodName until this
     * method overwrites them.
     */
    fun Do(authToken: String, className: String, methodName: String, parameters: JSONObject, receiver: (JSONObject?, Throwable?)->Unit){
        // ZoneId is stored as an object. The getString call that builds the body turns it into its
        // string form, which is the zone id, for example Europe/Berlin.
        parameters.put("ZoneId", ZoneId.systemDefault())
        parameters.put("imei", SM.IMEI)
        parameters.put("client_version", "4.4")
        parameters.put("client_build", "47")
        parameters.put("os", "android")

        parameters.put("authToken", authToken)
        parameters.put("className", className)
        parameters.put("methodName", methodName)

        parameters.put("DeviceType", 2)
        parameters.put("DeviceCode", "")

        // personId is sent only when it is positive, whereas SaveFile and deleteFile send it even
        // when it is 0.
        if(Auth.personId > 0){
            parameters.put("personId", Auth.personId)
        }

        // If App.context is null the value is null, and JSONObject.put with a null value removes
        // the key, so the request goes out without release_key rather than with a null string.
        parameters.put("release_key", App.context?.getString(R.string.ReleaseKey))

        // Token and release key are kept out of the log
        Log.d("Do:", "/SEND($className.$methodName)/")
        // The copy is made by reparsing the serialized text so the removals touch only the logged
        // object. Removing them from parameters itself would also drop the token and key from the
        // request sent below.
        Log.d("Do:", JSONObject(parameters.toString()).apply { remove("authToken"); remove("release_key") }.toString())

        Ion.with(App.context)
            .load("POST", Config.DoUrl + "Do")
            .addHeader("Content-Type", "text/plain;charset=utf-8")
            .apply {
                // Every entry becomes a form field through getString, which converts non-string
                // values to text, so DeviceType 2 is sent as the string "2" and the server
                // receives all values as strings.
                val keys = parameters.keys()
                while(keys.hasNext()){
                    val key = keys.next()
                    setBodyParameter(key, parameters.getString(key))
                }
            }
            .asString()
            .setCallback { b:Exception?, s: String? ->
                if(b != null){
                    Log.e("Do:", "/RECEIVED.ERROR($className.$methodName)/")
                    b.message?.also { Log.e("Do:", it) }
                    // The cause is rethrown only to sort it by type through the catch clauses for
                    // logging. A null cause makes !! throw NullPointerException, which the generic
                    // Exception branch catches. Afterwards b itself, not its cause, is passed to
                    // receiver.
                    try {
                        throw b.cause!!
                    } catch (e: UnknownHostException) {
                        Log.d("Do:", "unknown host ")
                    } catch (e: SSLHandshakeException) {
                        Log.d("Do:", "ssl handshake exception")
                    } catch (e: Exception) {
                        Log.d("Do:", "unknown error")
                    }
                    receiver(null, b)
                } else if(s != null) {
                    try {
                        val jObj = JSONObject(s)

                        Log.d("Do:", "/RECEIVED($className.$methodName)/")
                        Log.d("Do:", jObj.toString())

                        // A reply whose errorCode equals 0000-00000 triggers Auth.logout before
                        // receiver runs, and receiver still gets that same reply object.
                        if(jObj.has("errorCode") && jObj.getString("errorCode").equals("0000-00000"))
                            Auth.logout()

                        receiver(jObj, null)

                    } catch (e: JSONException) {
                        // Text that is not a JSON object, such as an HTML error page, reaches
                        // receiver as the JSONException.
                        Log.d("Do:", "/RECEIVED.ERROR($className.$methodName)/")
                        e.message?.also { Log.d("Do:", it) }
                        receiver(null, e)
                    }
                }
            }
    }

    /**
     * Posts one file as the raw request body to FileUrl plus UF, without any session or device
     * fields, and reports upload progress through the optional callback. The reply is parsed as in
     * Do, but there is no logout check and nothing goes to Log.
     */
    fun UploadFile(file: SPLFileInfo, uploadProgress: ProgressCallback?, receiver: (JSONObject?, Throwable?)->Unit){
        Ion.with(App.instance.context)
            .load("POST", Config.FileUrl + "UF")
            .uploadProgress(uploadProgress)
            .setFileBody(file.file)
            .asString()
            .setCallback { b, s ->
                if(b == null) {
                    if(s != null) {
                        try {
                            val jObj = JSONObject(s)
                            receiver(jObj, null)
                        } catch (e: JSONException) {
                            val errorMessage = e.message
                            System.out.print(errorMessage)
                            receiver(null, e)
                        }
                    }
                }
                else {
                    try {
                        throw b.cause!!
                    } catch (e: UnknownHostException) {
                        System.out.print("unknown host ")
                    } catch (e: SSLHandshakeException) {
                        System.out.print("ssl handshake exception")
                    } catch (e: Exception) {
                        System.out.print("unknown error")
                    }
                    receiver(null, b)
                }
            }
    }

    /**
     * Sends several files as one multipart request, naming each part image followed by its index
     * in the list.
     */
    fun UploadFile(files: ArrayList<SPLFileInfo>, uploadProgress: ProgressCallback?, receiver: (JSONObject?, Throwable?)->Unit){
        // The builder b is configured across the loop and sent only by asString. Inside the
        // callback the lambda parameter also named b shadows it.
        val b = Ion.with(App.instance.context)
            .load("POST", Config.FileUrl + "UF")
            .uploadProgress(uploadProgress)

        // An empty list gives the range 0..-1, so no parts are added. Entries whose file is null
        // are skipped without renumbering, so for files a, null, c the parts are image0 and
        // image2.
        for(i in 0..files.count()-1){
            files[i].file?.also {file->
                b.setMultipartFile("image$i", file.getMimeType(App.instance.context), file)
            }
        }

        b.asString()
           .setCallback { b, s ->
                if(b == null) {
                    if(s != null) {
                        try {
                            val jObj = JSONObject(s)
                            receiver(jObj, null)
                        } catch (e: JSONException) {
                            val errorMessage = e.message
                            System.out.print(errorMessage)
                            receiver(null, e)
                        }
                    }
                }
                else {
                    try {
                        throw b.cause!!
                    } catch (e: UnknownHostException) {
                        System.out.print("unknown host ")
                    } catch (e: SSLHandshakeException) {
                        System.out.print("ssl handshake exception")
                    } catch (e: Exception) {
                        System.out.print("unknown error")
                    }
                    receiver(null, b)
                }
            }
    }

    /**
     * Adds device, session and routing fields to the caller's parameters and posts them as form
     * fields to FileUrl plus SF. personId is always present here, even when it is 0. Nothing is
     * logged and the reply gets no logout check.
     */
    fun SaveFile(authToken: String, className: String, methodName: String, parameters: JSONObject, receiver: (JSONObject?, Throwable?)->Unit){
        parameters.put("ZoneId", ZoneId.systemDefault())
        parameters.put("imei", SM.IMEI)
        parameters.put("client_version", "47")
        parameters.put("client_build", "4.4")
        parameters.put("os", "android")

        parameters.put("authToken", authToken)
        parameters.put("className", className)
        parameters.put("methodName", methodName)
        parameters.put("personId", Auth.personId)

        parameters.put("release_key", App.context?.getString(R.string.ReleaseKey))

        Ion.with(App.instance.context).load("POST", Config.FileUrl + "SF")
            .apply {
                val keys = parameters.keys()
                while(keys.hasNext()){
                    val key = keys.next()
                    setBodyParameter(key, parameters.getString(key))
                }
            }
            .asString()
            .setCallback { b, s ->
                if(b == null) {
                    if(s != null) {
                        try {
                            val jObj = JSONObject(s)
                            receiver(jObj, null)
                        } catch (e: JSONException) {
                            val errorMessage = e.message
                            System.out.print(errorMessage)
                            receiver(null, e)
                        }
                    }
                }
                else {
                    try {
                        throw b.cause!!
                    } catch (e: UnknownHostException) {
                        System.out.print("unknown host ")
                    } catch (e: SSLHandshakeException) {
                        System.out.print("ssl handshake exception")
                    } catch (e: Exception) {
                        System.out.print("unknown error")
                    }
                    receiver(null, b)
                }
            }
    }

    /**
     * Posts to FileUrl plus DF in the same way as SaveFile, but does not add release_key, so that
     * key is sent only if the caller already put it in parameters.
     */
    fun deleteFile(authToken: String, className: String, methodName: String, parameters: JSONObject, receiver: (JSONObject?, Throwable?)->Unit){
        parameters.put("ZoneId", ZoneId.systemDefault())
        parameters.put("imei", SM.IMEI)
        parameters.put("client_version", "47")
        parameters.put("client_build", "4.4")
        parameters.put("os", "android")

        parameters.put("authToken", authToken)
        parameters.put("className", className)
        parameters.put("methodName", methodName)
        parameters.put("personId", Auth.personId)

        Ion.with(App.instance.context).load("POST", Config.FileUrl + "DF")
            .apply {
                val keys = parameters.keys()
                while(keys.hasNext()){
                    val key = keys.next()
                    setBodyParameter(key, parameters.getString(key))
                }
            }
            .asString()
            .setCallback { b, s ->
                if(b == null) {
                    if(s != null) {
                        try {
                            val jObj = JSONObject(s)
                            receiver(jObj, null)
                        } catch (e: JSONException) {
                            val errorMessage = e.message
                            System.out.print(errorMessage)
                            receiver(null, e)
                        }
                    }
                }
                else {
                    try {
                        throw b.cause!!
                    } catch (e: UnknownHostException) {
                        System.out.print("unknown host ")
                    } catch (e: SSLHandshakeException) {
                        System.out.print("ssl handshake exception")
                    } catch (e: Exception) {
                        System.out.print("unknown error")
                    }
                    receiver(null, b)
                }
            }
    }
}
