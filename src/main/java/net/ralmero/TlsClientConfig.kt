package net.ralmero

import java.security.KeyStore
import javax.net.SocketFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import network.sockets.NoDelaySSLSocketFactory
import network.sockets.NoDelaySocketFactory

/**
 * The default sslSocketFactory comes from here, so it trusts exactly the trustManager that is also
 * passed to OkHttp.
 */
private fun createSocketFactory(trustManager: X509TrustManager): SSLSocketFactory {
    val context = SSLContext.getInstance("TLS")
    // Null key managers send no client certificate; a null SecureRandom leaves the choice to the
    // provider's default.
    context.init(null, arrayOf<TrustManager>(trustManager), null)
    return context.socketFactory
}

private fun platformTrustManager(): X509TrustManager {
    val trustManagerFactory = TrustManagerFactory.getInstance(
        TrustManagerFactory.getDefaultAlgorithm()
    )
    // A null KeyStore makes the factory load the platform's default trusted certificates.
    trustManagerFactory.init(null as KeyStore?)

    val trustManagers = trustManagerFactory.trustManagers!!
    // OkHttp takes one X509TrustManager next to the socket factory, so any other result stops
    // setup here.
    if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
        throw IllegalStateException(
            "Unexpected default trust managers: ${trustManagers.contentToString()}"
        )
    }
    return trustManagers[0] as X509TrustManager
}

/**
 * Применяет конфигурацию TLS/SSL и сокетов к OkHttpClient.Builder.
 * По умолчанию используется системное хранилище сертификатов.
 * @param trustManager TrustManager (по умолчанию системный)
 * @param sslSocketFactory SSLSocketFactory (по умолчанию системный)
 * @param socketFactory SocketFactory для TCP-соединений (по умолчанию стандартный)
 */
fun OkHttpClient.Builder.applyTlsConfig(
    trustManager: X509TrustManager = platformTrustManager(),
    sslSocketFactory: SSLSocketFactory = createSocketFactory(trustManager),
    socketFactory: SocketFactory = SocketFactory.getDefault()
): OkHttpClient.Builder {
    // Оборачиваем socketFactory
    this.socketFactory(NoDelaySocketFactory(socketFactory))
    // Оборачиваем sslSocketFactory
    this.sslSocketFactory(NoDelaySSLSocketFactory(sslSocketFactory), trustManager)
    return this
}
