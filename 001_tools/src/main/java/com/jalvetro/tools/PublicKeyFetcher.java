/*
 * Connects to an HTTPS URL and maps each certificate in the server's chain to a digest of its
 * encoded public key. fetchPins checks the protocol and builds an SSLContext whose only trust
 * manager is TrustAllManager. It installs AcceptAllHostnames on the connection, connects, and keys
 * each certificate's digest by its subject name before disconnecting. PublicKeyPinningTool also
 * calls digest for keys supplied as text.
 */
package com.jalvetro.tools;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class PublicKeyFetcher
{

  private static final byte [ ] encodedStrings = {
      82, 94, -105, -54, -11, 1, 5, -2, -26, 4, 2, 8, 72, -79, -1, 4, -4, 6, 13, -11, 4,
      77, -72, -4, 79, -52, 4, 7, 19, 27, -6, -24, -4, -1, 6, 1, 2, -2, -1, 16, 2, 69, -66, -1, -12, -1, 12, 4,
      -2, 7, 3, -18, 16, 70, -69, -8, -2, 6, 13, -18, 71, 1, 8, 10, 16
  };

  /**
   * Read only as key & 0x35, which is 0x11 (17).
   */
  private static int            key            = 0xdb;
 
  private static TrustAllManager trustAll                  = new TrustAllManager ( );
 
  private static AcceptAllHostnames allowAllHosts            = new AcceptAllHostnames ( );

  public static HashMap fetchPins( String httpsUrl) throws IOException, KeyManagementException, NoSuchAlgorithmException
  {
    URL url = new URL( httpsUrl ) ;
    String protocol = url.getProtocol ( );
    // A protocol mismatch raises UnsupportedOperationException with the URL in its message. main
    // catches that type to print usage.
    if( ! protocol . equals ( decode ( ( byte ) ( encodedStrings [ 0x5 ] - 0x1 ), (byte)-encodedStrings[0x8], (byte)(-encodedStrings[0x8] | 0x21 ) ) ) )
      throw new UnsupportedOperationException ( decode ( ( byte ) ( key & 0x35 ), (byte)encodedStrings[0x1b], ( byte ) ( encodedStrings [ 0x1b ] | 0x30 ) ) + httpsUrl + decode ( ( short ) 0x41, ( byte ) 0x1e, (byte)(encodedStrings[0x5] - 0x1) ) ) ;
	  SSLContext context = SSLContext.getInstance ( decode ( ( short ) 0x15, ( byte ) (encodedStrings[0x1d] + 0x1), (byte)encodedStrings[0xa] ) );
    // Null key managers means no client certificate is offered. The trust manager array replaces
    // the default chain validation.
    context.init ( null, new TrustManager [ ] { trustAll }, new SecureRandom ( ) );
    HttpsURLConnection con = ( HttpsURLConnection ) url.openConnection ( );
    con.setSSLSocketFactory ( context.getSocketFactory ( ) );
    con.setHostnameVerifier ( allowAllHosts );
    con.connect ( );
    // The try begins after connect, so disconnect runs on return and on the IOException below, but
    // not when connect itself throws.
    try
    {
      HashMap subjectHashes = new HashMap ( );
 
      for( Certificate cert : con.getServerCertificates ( ) )
      {
        if ( cert instanceof X509Certificate )
        {
          X509Certificate x509Cert = ( X509Certificate ) cert;
          // Certificates with equal subject names share a key, so a later one replaces the earlier
          // digest in the map.
          subjectHashes.put ( x509Cert.getSubjectDN ( ).getName ( ), digest ( cert.getPublicKey ( ).getEncoded ( ) ) );
        }
        else
        {
          throw new IOException ( decode ( (byte)encodedStrings[0x1c], (byte)(encodedStrings[0x5] - 0x1), (byte)(encodedStrings[0x5] - 0x1 | 0x20) ) );
        }
      }
      return subjectHashes;
    }
    finally
    {
      con.disconnect ( );
    }
  }
 
    public static byte[] digest( byte[ ] data ) throws NoSuchAlgorithmException
    {
        return MessageDigest.getInstance( decode ( (byte)encodedStrings[0x1d], ( byte ) (encodedStrings[0x1d] + 0x1 ), (byte)(encodedStrings[0x5] - 0x1) ) ).digest( data );
    }

    // Decodes an obfuscated string from the encoded byte table.
    private static String decode (short key, int key2, int key3)
    {
        // Length is 31 - key2 and the first byte is 104 - key. Each later byte is the previous one
        // minus the table entry at the next index, plus 1; the index starts at 62 - key3 and is
        // advanced before use. With a first byte of 40 and entries 3 and -2, the bytes are 40, 38,
        // 41.
        byte[] bytes = new byte[31-key2];
        int nextKey = 104-key;
        int byteIter = 0;
        int keyIter = 62-key3;
        byte[] keys = encodedStrings;
        while (true)
        {
            bytes[byteIter++] = (byte)nextKey;
            if (byteIter == bytes.length)
            {
                break;
            }
            nextKey = nextKey - keys[(++keyIter)] + 0x1;

        }
        return new String(bytes, 0).intern();
    }
}
