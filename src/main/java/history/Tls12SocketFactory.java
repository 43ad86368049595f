package history;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {
   private static final String[] TLS_V12_ONLY = new String[]{"TLSv1.1", "TLSv1.2"};
   private final SSLSocketFactory delegate;

   public Tls12SocketFactory(SSLSocketFactory base) {
      this.delegate = base;
   }

   private static Socket enableTls12(Socket socket) {
      if (socket instanceof SSLSocket && supportsTls12((SSLSocket)socket)) {
         ((SSLSocket)socket).setEnabledProtocols(TLS_V12_ONLY);
      }

      return socket;
   }

   private static boolean supportsTls12(SSLSocket socket) {

      for(String protocol : SSLSocket.class.cast(socket).getSupportedProtocols()) {
         if (protocol.equals("TLSv1.1") || protocol.equals("TLSv1.2")) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Socket createSocket(String s, int i) throws IOException {
      return enableTls12(this.delegate.createSocket(s, i));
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
   public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
      return enableTls12(this.delegate.createSocket(s, i, inetAddress, i2));
   }

   @Override
   public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
      return enableTls12(this.delegate.createSocket(inetAddress, i));
   }

   @Override
   public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
      return enableTls12(this.delegate.createSocket(inetAddress, i, inetAddress2, i2));
   }

   @Override
   public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
      return enableTls12(this.delegate.createSocket(socket, s, i, b));
   }
}
