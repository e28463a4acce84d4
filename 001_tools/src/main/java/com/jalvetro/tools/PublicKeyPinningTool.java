/*
 * Command-line entry point that collects public-key digests from each argument and prints them as
 * one report. Arguments starting with a decoded prefix are treated as key text: two decoded
 * fragments are stripped, and the rest is base64-decoded and digested under a generated label.
 * Every other argument is passed to PublicKeyFetcher.fetchPins as a URL. The combined results go
 * to PinReportWriter.format and then to standard output. Any error prints a message and usage and
 * ends the process with status -1 before any report.
 */
package com.jalvetro.tools;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

public class PublicKeyPinningTool
{
 
  private static final byte[] encodedData = {
      14, 37, 48, -127, 12, 31, 1, 3, -3, -67, 84, 6, 1, 9, -1, -8, 16, 1, -72, 77, 9,
      -74, 57, 1, -2, -14, -22, 11, 32, 29, 1, -2, 52, -22, 3, 22, -10, -43, 2, 27, 30, 24, -55, -26, 18, 4, 4, 0,
      4, 34, -14, 10, 2, -39, -22, 78, -5, 25, -17, -61, 4, 4, -1, 38, 1, 11, -9, -1, 5, 3, -64, 79, -2, 24, -85,
      7, 49, 4, 1, 7, -52, -22
  };
 
  /**
   * Used only as seed >>> 2, which is 0x29 (41).
   */
  private static int seed = 0xa6;
 
  /**
   * Assembled once at class initialization from two decoded fragments around the class's fully
   * qualified name.
   */
  private static final String usage = new StringBuilder ( )
                                         .append ( decode ( ( byte ) encodedData [ 0x26 ], ( short ) 0x2d, ( byte ) encodedData [ 0x1b ] ) )
                                         .append ( PublicKeyPinningTool.class.getName ( ) )
                                         .append ( decode
                                               (
                                                   ( byte ) - encodedData [ 0x2a ], ( byte ) encodedData [ 0x29 ],
                                                   ( byte ) ( encodedData [ 0x29 ] - 0x5 )
                                               ) )
                                         . toString ( );
 
  public static void main ( String [ ] args )
  {
    HashMap results        = new HashMap ( );
    // Pre-incremented when a label is built, so the first key argument is numbered 1 and each
    // later one gets the next number.
    int     certificateCnt = 0;
    // Enumerate host names & their public-key hashes
    for ( String arg : args )
    {
      if (
            arg.startsWith (
                decode ( ( byte ) encodedData [ 0x33 ], ( byte ) - encodedData [ 0x25 ], ( byte ) encodedData [ 0x26 ] ) ) )
      {
        // Since we have no certificate-subject, we'll create a fake one with a numbering scheme.
        Map subjectHashes = new HashMap ( 1 );
        // arg.substring(0, 5) requires at least five characters. The counter keeps labels distinct
        // even when two keys share that prefix.
        String certSubject =
            decode ( ( byte ) encodedData [ 0x4b ], ( short ) 59, ( byte ) ( encodedData [ 0x0 ] - 1 ) ) + ( ++certificateCnt ) +
            decode ( ( byte ) - encodedData [ 0x2a ], ( byte ) encodedData [ 0x2f ], ( byte ) encodedData [ 0x6 ] ) + arg.substring ( 0, 5 ) +
            decode ( ( byte ) ( seed >>> 0x2 ), ( byte ) (encodedData[0x16] - 0x1), (byte)encodedData[0x7] );
        // Both replace calls remove every occurrence of their fragment, not only at the ends,
        // before the remaining text is base64-decoded.
        String base64Key = arg.replace ( decode ( ( byte ) encodedData [ 0x13 ], ( short ) 45, ( byte ) encodedData [ 0x2f ] ) , "" ).
                               replace ( decode ( ( byte ) - encodedData [ 0x2a ], ( byte ) encodedData [ 0x29 ], ( byte ) encodedData [ 0x2f ] ), "" );
        try
        {
          subjectHashes.put ( certSubject, PublicKeyFetcher.digest ( DatatypeConverter.parseBase64Binary ( base64Key ) ) );
        }
        catch ( NoSuchAlgorithmException e )
        {
          handleError ( e );
        }
        // The same label is both the outer key and the single inner key, matching the two-level
        // map that PinReportWriter.format reads.
        results.put ( certSubject, subjectHashes );
      }
      else
      {
        try
        {
          results.put ( arg, PublicKeyFetcher.fetchPins ( arg ) );
        }
        catch ( UnsupportedOperationException e )
        {
          System.err.println ( usage );
          System.err.println ( decode ( ( byte ) encodedData [ 0x2f ], ( byte ) encodedData [ 0x6 ], ( byte ) ( encodedData [ 0x6 ] | 0x16 ) ) + arg +
                               decode ( ( byte ) encodedData [ 0x2 ], ( byte ) encodedData [ 0x29 ], ( byte ) encodedData [ 0x2f ] ) );
          // Exiting here skips all later arguments and the report, even for results already
          // gathered.
          System.exit ( -1 );
        }
        catch ( Exception e )
        {
          handleError ( e );
        }
      }
    }
    // Output the results
    System.out.println ( PinReportWriter.format ( results ) );
  }
 
  /**
   * Always ends the process, so callers never continue past it.
   */
  private static void handleError ( Exception exc )
  {
    System.err.println ( decode ( ( byte ) encodedData [ 0x2c ], ( byte ) - encodedData [ 0x12 ], ( byte ) encodedData [ 0xb ] ) + exc.getMessage ( ) +
                  decode ( ( byte ) encodedData [ 0x13 ], ( short ) 45, ( byte ) encodedData [ 0x2f ] ) );
    System.err.println ( usage );
    System.exit ( -1 );
  }
  
  // Decodes an obfuscated string from the encoded byte table.
  private static String decode ( short key, short key2, short key3 )
  {
    // Length is key3 + 1 and the first byte is 0x57 - key. Each later byte adds the table entry at
    // the current index minus 4, with the index starting at key2 + 4. With a first byte of 30 and
    // entries 6 and 1, the bytes are 30, 32, 29.
    byte [ ] bytes    = new byte [ key3 + 0x1 ] ;
    int      nextKey  = 0x57 - key;
    int      byteIter = 0;
    int      keyIter  = key2 + 0x4;
    byte [ ] keys     = encodedData;
    while ( true )
    {
      bytes [ byteIter++ ] = ( byte ) nextKey;
      if ( byteIter == bytes.length )
      {
        break;
      }
      nextKey = nextKey + keys[ keyIter ] - 0x4;
      keyIter++;
    }
    return new String ( bytes , 0 ) . intern ( );
  }

}
