/*
 * Wraps the platform's default HTTPS socket factory so that every socket it hands out has only TLS
 * protocols enabled. Each createSocket overload delegates to the wrapped factory with the same
 * arguments and passes the result through createSSLSocket. That method reads the socket's
 * supported protocols and enables only those that tlsProtocols keeps. Cipher suite queries go
 * straight to the wrapped factory unchanged.
 */
package hu.sytalin.doculex.bl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TLSSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory sslSocketFactory;

    public TLSSocketFactory() {
        // The delegate is captured once, so later changes to the global default factory do not
        // affect this instance.
        this.sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public String[] getDefaultCipherSuites() {
        return this.sslSocketFactory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.sslSocketFactory.getSupportedCipherSuites();
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return createSSLSocket(sslSocketFactory.createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port)
            throws IOException, UnknownHostException {
        return createSSLSocket(sslSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort)
            throws IOException, UnknownHostException {
        return createSSLSocket(sslSocketFactory.createSocket(host, port, clientHost, clientPort));
    }

    public Socket createSocket(InetAddress host, int port)
            throws IOException {
        return createSSLSocket(sslSocketFactory.createSocket(host, port));
    }

    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort)
            throws IOException {
        return createSSLSocket(sslSocketFactory.createSocket(address, port, clientAddress, clientPort));
    }

    private Socket createSSLSocket(Socket socket) {
        SSLSocket sslSocket = null;
        if(socket instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket;
            // Enables only the TLS subset of what this socket supports, so no unsupported name is
            // ever passed in.
            sslSocket.setEnabledProtocols(tlsProtocols(sslSocket.getSupportedProtocols()));
        }
        return sslSocket;
    }

    /**
     * Keeps the names that begin with "TLS", case-sensitively, in their input order; for example
     * {"SSLv3", "TLSv1", "TLSv1.2"} becomes {"TLSv1", "TLSv1.2"}, and an input with no TLS entry
     * yields an empty array.
     */
    private static String[] tlsProtocols(String[] supportedProtocols) {
        List<String> protocols = new ArrayList<>();
        for (String protocol : supportedProtocols) {
            if (protocol.startsWith("TLS")) {
                protocols.add(protocol);
            }
        }
        return protocols.toArray(new String[0]);
    }
}
