/*
 * Wraps a delegate SSLSocketFactory so that each socket it returns already has TCP_NODELAY set.
 * Cipher-suite queries pass straight through to the delegate, and each createSocket overload calls
 * the matching delegate overload, then applies noDelay.
 */
package network.sockets

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocketFactory

/**
 * Wraps an [SSLSocketFactory] so that every TLS socket it makes has TCP_NODELAY set.
 */
class NoDelaySSLSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    /**
     * Sets the option on the socket and returns that same socket, so each override can chain it
     * onto the delegate's result.
     */
    private fun Socket.noDelay(): Socket = apply { tcpNoDelay = true }

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    /**
     * Layers TLS over an already connected socket; the option goes on the returned TLS socket.
     */
    override fun createSocket(socket: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        delegate.createSocket(socket, host, port, autoClose).noDelay()

    /**
     * The socket comes back unconnected, so the option is set before connect is called.
     */
    override fun createSocket(): Socket = delegate.createSocket().noDelay()

    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port).noDelay()

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort).noDelay()

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port).noDelay()

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort).noDelay()
}
