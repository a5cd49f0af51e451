package app.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal
import okhttp3.internal.tls.TrustRootIndex

/** Indexes CA certificates by their subject so an issuer can be looked up by a certificate's issuer principal. */
class IssuerCertificateIndex(vararg caCerts: X509Certificate) : TrustRootIndex {

    /**
     * Several CA certificates can share a subject, so each subject maps to a set of candidates.
     */
    private val issuersToCerts: Map<X500Principal, Set<X509Certificate>>

    init {
        val map = mutableMapOf<X500Principal, MutableSet<X509Certificate>>()
        for (cert in caCerts) {
            val subjectX500Principal = cert.subjectX500Principal
            val certs = map.getOrPut(subjectX500Principal) { mutableSetOf() }
            certs.add(cert)
        }
        issuersToCerts = map
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuerX500Principal = cert.issuerX500Principal
        // No CA with a matching subject means there is no issuer.
        val issuerCandidates = issuersToCerts[issuerX500Principal] ?: return null
        // The issuer is the first candidate whose public key verifies the certificate's signature.
        return issuerCandidates.firstOrNull { candidate ->
            val verifySig = try {
                cert.verify(candidate.publicKey)
                true
            } catch (e: Exception) {
                false
            }
            verifySig
        }
    }

    /**
     * Indexes are equal when they hold the same certificates under the same subjects.
     */
    override fun equals(other: Any?): Boolean {
        return (other === this)
                || (other is IssuerCertificateIndex) && (other.issuersToCerts == issuersToCerts)
    }

    override fun hashCode(): Int {
        return issuersToCerts.hashCode()
    }
}
