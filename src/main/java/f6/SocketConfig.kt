package f6

import android.content.Context
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS for the receiver's canvas service. Receivers carry self-signed certificates, so besides the
 * platform's certificate authorities it trusts the receiver certificates (PEM) kept in the app's
 * files folder [RECEIVER_CERTS].
 */
class SocketConfig {
    private var trustManager: X509TrustManager? = null

    fun trustManager(context: Context): X509TrustManager =
        trustManager ?: buildTrustManager(context).also { trustManager = it }

    fun sslSocketFactory(context: Context): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager(context)), null) }.socketFactory

    private fun buildTrustManager(context: Context): X509TrustManager {
        val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        x509(null).acceptedIssuers.forEachIndexed { i, ca -> store.setCertificateEntry("ca$i", ca) }
        val certificates = CertificateFactory.getInstance("X.509")
        File(context.filesDir, RECEIVER_CERTS).listFiles()?.sorted()?.forEach { file ->
            file.inputStream().use { input ->
                certificates.generateCertificates(input).forEachIndexed { i, cert -> store.setCertificateEntry("${file.name}#$i", cert) }
            }
        }
        return x509(store)
    }

    private fun x509(store: KeyStore?): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    companion object {
        const val RECEIVER_CERTS = "receiver-certs"
    }
}
