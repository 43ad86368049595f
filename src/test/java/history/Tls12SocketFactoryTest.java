/*
 * Verifies that the wrapping socket factory enables only TLSv1.1 and TLSv1.2 on every socket it
 * creates, and passes the cipher-suite lists through from the wrapped factory. A local server
 * socket on a loopback port gives the five creation overloads something to connect to. No
 * handshake is run, because only the enabled protocols are inspected.
 */
package history;

import static org.junit.Assert.assertArrayEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;
import org.junit.Test;

public class Tls12SocketFactoryTest {
   @Test
   public void everySocketHasTls11AndTls12EnabledAndTheWrappedCiphers() throws Exception {
      // Android's own TLS provider, as on the devices that still offer TLSv1.1 (the JDK refuses it)
      SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProviderBuilder().isTlsV1Enabled(true).build());
      context.init(null, null, null);
      SSLSocketFactory base = context.getSocketFactory();
      Tls12SocketFactory factory = new Tls12SocketFactory(base);
      InetAddress loopback = InetAddress.getLoopbackAddress();
      // Port 0 picks a free port, and the backlog of 10 lets every connection complete without an
      // accept.
      try (ServerSocket server = new ServerSocket(0, 10, loopback)) {
         int port = server.getLocalPort();
         String host = loopback.getHostAddress();
         // The last overload layers TLS over an already connected plain socket; passing true makes
         // closing the TLS socket close the plain one too.
         Socket[] sockets = {
            factory.createSocket(host, port),
            factory.createSocket(host, port, loopback, 0),
            factory.createSocket(loopback, port),
            factory.createSocket(loopback, port, loopback, 0),
            factory.createSocket(new Socket(loopback, port), host, port, true),
         };
         for (Socket socket : sockets) {
            // assertArrayEquals compares order as well, so exactly these two protocols must be
            // enabled, in this order.
            assertArrayEquals(new String[]{"TLSv1.1", "TLSv1.2"}, ((SSLSocket) socket).getEnabledProtocols());
            socket.close();
         }
      }
      // The cipher lists must equal the wrapped factory's, element for element.
      assertArrayEquals(base.getDefaultCipherSuites(), factory.getDefaultCipherSuites());
      assertArrayEquals(base.getSupportedCipherSuites(), factory.getSupportedCipherSuites());
   }
}
