package app.cert

import app.platform.ChainCheckerRegistry
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager

abstract class CertificateChecker {

    @Throws(SSLPeerUnverifiedException::class)
    abstract fun checkChain(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        fun create(trustManager: X509TrustManager): CertificateChecker {
            // The registry's current entry decides how chains are checked against this trust
            // manager.
            return ChainCheckerRegistry.current().buildCertificateChecker(trustManager)
        }
    }
}
