/*
 * Wraps OkHttp's platform certificate chain cleaner behind an abstract checker; create builds the
 * cleaner from a trust manager, and checkChain delegates to it.
 */
package app.cert

import okhttp3.internal.platform.Platform
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificateChecker {

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun checkChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun create(trustManager: X509TrustManager): CertificateChecker {
            // The cleaner is built once here and reused by every checkChain call.
            val cleaner = Platform.get().buildCertificateChainCleaner(trustManager)
            return object : CertificateChecker() {
                override fun checkChain(chain: List<Certificate>, hostname: String) = cleaner.clean(chain, hostname)
            }
        }
    }
}
