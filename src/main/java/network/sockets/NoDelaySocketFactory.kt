package network.sockets

import java.net.InetAddress
import java.net.Socket
import javax.net.SocketFactory

/**
 * Wraps a [SocketFactory] so that every socket it makes sends small packets at once
 * (TCP_NODELAY, no Nagle delay): voice messages go out as they are recorded.
 */
class NoDelaySocketFactory(private val delegate: SocketFactory) : SocketFactory() {

    private fun Socket.noDelay(): Socket = apply { tcpNoDelay = true }

    override fun createSocket(): Socket = delegate.createSocket().noDelay()

    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port).noDelay()

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(host, port, localHost, localPort).noDelay()

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port).noDelay()

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        delegate.createSocket(address, port, localAddress, localPort).noDelay()
}
