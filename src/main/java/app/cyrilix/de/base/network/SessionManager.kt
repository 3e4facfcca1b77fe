/*
 * Pins HTTPS trust for Ion's default client to one CA certificate bundled as a raw resource, so
 * server certificates must chain to that CA. The companion init is the entry point: it creates a
 * SessionManager and runs its init, and after one success the companion flag makes later calls
 * return at once. The instance init loads the certificate into an in-memory BKS key store and
 * builds trust managers from it. It wraps the first of them to log rejections, then installs them
 * on Ion's SSL middleware together with a TLS context and the platform hostname verifier.
 */
package app.cyrilix.de.base.network

import app.cyrilix.de.App
import app.cyrilix.de.R
import com.koushikdutta.ion.Ion
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SessionManager{
    companion object{
        /**
         * Set only at the end of a successful instance init, so a failed attempt leaves it false
         * and the next companion init tries again.
         */
        private var initialed = false
        fun init(){
            if(initialed) return

            SessionManager().init()
        }
    }

    fun init(){
        try {
            val cf: CertificateFactory = CertificateFactory.getInstance("X.509")

            // A null App.context throws here, the catch below handles it, and initialed stays
            // false.
            val context = App.context!!

            val caInput: InputStream = context.getResources().openRawResource(R.raw.core_cyrilix_app)
            val ca: Certificate = cf.generateCertificate(caInput)
            caInput.close()


            // Create a KeyStore containing our trusted CAs

            val keyStore: KeyStore = KeyStore.getInstance("BKS")
            // Loading with null creates an empty key store; KeyStore refuses setCertificateEntry
            // until the store has been loaded.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", ca)

            // Create a TrustManager that trusts the CAs in our KeyStore

            val tmfAlgorithm: String = TrustManagerFactory.getDefaultAlgorithm()
            val tmf: TrustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm)
            tmf.init(keyStore)

            val trustManagers: Array<TrustManager> = tmf.trustManagers
            val trustManagers2 =  getWrappedTrustManagers(trustManagers)

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers2, null)


            // Ion.with(context) uses this default instance, so the settings below apply to the
            // requests made in Server.
            val ion = Ion.getDefault(context)
            val middleware = ion.httpClient.sslSocketMiddleware
            middleware.setTrustManagers(trustManagers2)
            middleware.setHostnameVerifier(getHostnameVerifier())
            middleware.setSSLContext(sslContext)

            initialed = true
            App.log.w(initialed.toString(), "SessionManager.initialed")
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getWrappedTrustManagers(trustManagers: Array<TrustManager>): Array<TrustManager?> {
        // Only the first trust manager is wrapped, and the cast relies on the default-algorithm
        // factory returning an X509TrustManager first.
        val originalTrustManager = trustManagers[0] as X509TrustManager
        return arrayOf<TrustManager?>(
            object : X509TrustManager {
                override fun getAcceptedIssuers(): Array<X509Certificate> {
                    return originalTrustManager.acceptedIssuers
                }

                @Throws(CertificateException::class)
                override fun checkClientTrusted(certs: Array<X509Certificate>?, authType: String?) {
                    try {
                        originalTrustManager.checkClientTrusted(certs, authType)
                    } catch (e: CertificateException) {
                        App.log.w("checkClientTrusted", e.toString())
                        // Rethrowing keeps the rejection in effect, so the wrapper changes only
                        // the logging, not which certificates are accepted.
                        throw e
                    }
                }

                @Throws(CertificateException::class)
                override fun checkServerTrusted(certs: Array<X509Certificate>?, authType: String?) {
                    try {
                        originalTrustManager.checkServerTrusted(certs, authType)
                    } catch (e: CertificateException) {
                        App.log.w("checkServerTrusted", e.toString())
                        throw e
                    }
                }
            }
        )
    }

    private fun getHostnameVerifier(): HostnameVerifier? {
        return HttpsURLConnection.getDefaultHostnameVerifier()
    }

}
