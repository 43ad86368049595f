/*
 * Wraps another SSLSocketFactory so that sockets it creates are limited to TLS 1.1 and 1.2
 * whenever the socket reports support for either protocol. Each createSocket overload lets the
 * delegate create the socket, then passes the result through enableTls12. Cipher-suite queries are
 * forwarded unchanged.
 */
package history;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
   private static final String[] TLS_V11_V12 = new String[]{"TLSv1.1", "TLSv1.2"};
   private final SSLSocketFactory delegate;

   public Tls12SocketFactory(SSLSocketFactory base) {
      this.delegate = base;
   }

   /**
    * Non-SSL sockets, and SSL sockets supporting neither protocol, are returned with their enabled
    * protocols untouched.
    */
   private static Socket enableTls12(Socket socket) {
      if (socket instanceof SSLSocket && supportsTls12((SSLSocket)socket)) {
         ((SSLSocket)socket).setEnabledProtocols(TLS_V11_V12);
      }

      return socket;
   }

   /**
    * True as soon as one of TLSv1.1 or TLSv1.2 is listed; both are not required.
    */
   private static boolean supportsTls12(SSLSocket socket) {

      for(String protocol : socket.getSupportedProtocols()) {
         if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Socket createSocket(String host, int port) throws IOException {
      return enableTls12(this.delegate.createSocket(host, port));
   }

   @Override
   public String[] getDefaultCipherSuites() {
      return this.delegate.getDefaultCipherSuites();
   }

   @Override
   public String[] getSupportedCipherSuites() {
      return this.delegate.getSupportedCipherSuites();
   }

   @Override
   public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
      return enableTls12(this.delegate.createSocket(host, port, localHost, localPort));
   }

   @Override
   public Socket createSocket(InetAddress host, int port) throws IOException {
      return enableTls12(this.delegate.createSocket(host, port));
   }

   @Override
   public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
      return enableTls12(this.delegate.createSocket(address, port, localAddress, localPort));
   }

   @Override
   public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
      // Layers TLS over an already connected socket; autoClose is passed straight to the delegate.
      return enableTls12(this.delegate.createSocket(socket, host, port, autoClose));
   }
}
