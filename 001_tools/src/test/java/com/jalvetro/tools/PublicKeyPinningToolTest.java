/*
 * Checks the pinning tool end to end against a local https server whose key pair keytool makes
 * once before all tests. startServer fills the shared static context, server, URL and expected
 * pin, and stopServer ends the server after every test has run. Tests either call
 * PublicKeyPinningTool.main through run, which captures standard output, or call
 * PublicKeyFetcher.fetchPins directly. Expected pins come from hex, which uses the same
 * PublicKeyFetcher.digest, so each one is the uppercase hex of a digest of a public key's encoded
 * bytes.
 */
package com.jalvetro.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HexFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class PublicKeyPinningToolTest
{

  @TempDir
  static Path tempDir;

  /**
   * Shared with closesTheConnectionAfterFetchingPins, which opens its own TLS listener with the
   * same key.
   */
  private static SSLContext context;

  private static HttpsServer server;

  private static String serverUrl;

  /**
   * Uppercase hex of the digest of the server certificate's public key, the pin the tool should
   * report for serverUrl.
   */
  private static String serverPin;

  // Serves https on 127.0.0.1 with a self-signed key pair that keytool makes for the test.
  @BeforeAll
  static void startServer ( ) throws Exception
  {
    char [ ] password = "changeit".toCharArray ( );
    String keyStore = tempDir.resolve ( "server.p12" ).toString ( );
    // Runs the keytool of the JDK that runs the tests, writing a one-day RSA key pair under alias
    // server into a PKCS12 store in the temp folder.
    Process keytool = new ProcessBuilder ( Path.of ( System.getProperty ( "java.home" ), "bin", "keytool" ).toString ( ),
                                           "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                                           "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12",
                                           "-keystore", keyStore, "-storepass", "changeit", "-keypass", "changeit" )
                          .inheritIO ( ).start ( );
    // The store must exist before it is loaded, so this waits for keytool and fails here if it
    // exits non-zero.
    assertTrue ( keytool.waitFor ( ) == 0 );
    KeyStore store = KeyStore.getInstance ( "PKCS12" );
    try ( InputStream in = new FileInputStream ( keyStore ) )
    {
      store.load ( in, password );
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance ( KeyManagerFactory.getDefaultAlgorithm ( ) );
    keyManagers.init ( store, password );
    context = SSLContext.getInstance ( "TLS" );
    // Only key managers are set; null trust managers and a null random source leave the defaults,
    // as the server needs only its own certificate.
    context.init ( keyManagers.getKeyManagers ( ), null, null );
    // Port 0 takes a free port, which is read back for serverUrl; backlog 0 leaves the system
    // default.
    server = HttpsServer.create ( new InetSocketAddress ( "127.0.0.1", 0 ), 0 );
    server.setHttpsConfigurator ( new HttpsConfigurator ( context ) );
    // A thread for each connection, so that one the tool leaves open blocks no other.
    server.setExecutor ( Executors.newCachedThreadPool ( ) );
    server.start ( );
    serverUrl = "https://127.0.0.1:" + server.getAddress ( ).getPort ( ) + "/";
    // This is the certificate the server presents, so its key's pin is the one the tool must
    // fetch.
    serverPin = hex ( store.getCertificate ( "server" ).getPublicKey ( ).getEncoded ( ) );
  }

  @AfterAll
  static void stopServer ( )
  {
    server.stop ( 0 );
  }

  @Test
  void listsOnePinPerKeyArgument ( ) throws Exception
  {
    byte [ ] first = newKey ( );
    byte [ ] second = newKey ( );
    String report = run ( encode ( first ), encode ( second ) );
    assertTrue ( report.contains ( hex ( first ) ) );
    assertTrue ( report.contains ( hex ( second ) ) );
  }

  @Test
  void listsThePinOfTheServerCertificate ( ) throws Exception
  {
    assertTrue ( run ( serverUrl ).contains ( serverPin ) );
  }

  @Test
  void namesEachInputBeforeItsPins ( ) throws Exception
  {
    String key = encode ( newKey ( ) );
    String keyPin = hex ( Base64.getDecoder ( ).decode ( key ) );
    String report = run ( key, serverUrl );
    assertPinFollows ( report, serverUrl.toUpperCase ( ), serverPin, keyPin );
    // The key is named in the report by its first five characters, uppercased because run
    // uppercases the whole report.
    assertPinFollows ( report, key.substring ( 0, 5 ).toUpperCase ( ), keyPin, serverPin );
  }

  @Test
  void closesTheConnectionAfterFetchingPins ( ) throws Exception
  {
    // Backlog 1 is enough for the single connection that fetchPins makes.
    try ( ServerSocket listener = context.getServerSocketFactory ( ).createServerSocket ( 0, 1, InetAddress.getByName ( "127.0.0.1" ) ) )
    {
      CompletableFuture < Integer > read = CompletableFuture.supplyAsync ( ( ) -> {
        try ( Socket socket = listener.accept ( ) )
        {
          // Bounds the wait, so a connection left open ends in a timeout and -2 instead of hanging
          // the test.
          socket.setSoTimeout ( 5000 );
          return socket.getInputStream ( ).read ( );
        }
        catch ( IOException e )
        {
          return -2;
        }
      } );
      PublicKeyFetcher.fetchPins ( "https://127.0.0.1:" + listener.getLocalPort ( ) + "/" );
      // The tool sends no request, so the server reads the end of the stream once the tool closes it.
      assertEquals ( -1, read.get ( ) );
    }
  }

  @Test
  void refusesAUrlThatIsNotHttps ( )
  {
    assertThrows ( UnsupportedOperationException.class, ( ) -> PublicKeyFetcher.fetchPins ( "http://127.0.0.1/" ) );
  }

  // The first pin after the input's first name in the report is its own.
  private static void assertPinFollows ( String report, String name, String pin, String otherPin )
  {
    // If the name is absent, indexOf gives -1 and substring throws, failing the test. Example: in
    // the report "KEY P1 URL P2", P1 is the first pin after "KEY" and comes before P2, so P1
    // passes as the key's pin.
    String after = report.substring ( report.indexOf ( name ) );
    int other = after.indexOf ( otherPin );
    assertTrue ( after.indexOf ( pin ) >= 0 && ( other < 0 || after.indexOf ( pin ) < other ) );
  }

  private static String run ( String ... args )
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream ( );
    // Autoflush sends each printed line to the buffer; the finally block restores the real stream
    // even if main throws.
    System.setOut ( new PrintStream ( buffer, true ) );
    try
    {
      PublicKeyPinningTool.main ( args );
    }
    finally
    {
      System.setOut ( out );
    }
    // Uppercased so that hex pins and input names match regardless of the case the tool prints
    // them in.
    return buffer.toString ( ).toUpperCase ( );
  }

  private static byte [ ] newKey ( ) throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance ( "RSA" );
    generator.initialize ( 2048 );
    return generator.generateKeyPair ( ).getPublic ( ).getEncoded ( );
  }

  private static String encode ( byte [ ] key )
  {
    return Base64.getEncoder ( ).encodeToString ( key );
  }

  private static String hex ( byte [ ] key ) throws Exception
  {
    return HexFormat.of ( ).withUpperCase ( ).formatHex ( PublicKeyFetcher.digest ( key ) );
  }

}
