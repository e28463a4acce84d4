/*
 * Turns a map of pin results into one text report. format walks the outer map four times. First it
 * lists every digest byte array in hex. Then it writes three sections that show each record's
 * digests as hex bytes, as big-endian longs and as big-endian ints, labelling each record with its
 * outer key when there is more than one. All literal text in the output comes from decode, which
 * rebuilds byte strings from the encodedText table, so changing a fragment means changing the
 * table and the index arguments together.
 */
package com.jalvetro.tools;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PinReportWriter
{

  /**
   * Table of signed deltas read by decode. The argument expressions in this class also read single
   * entries from it, so inserting or removing an element shifts every decoded fragment.
   */
  private static final byte [ ] encodedText = {
      102, 104, 100, -51, 82, 51, 13, -72, 94, -2, 7, -59, 93, -4, 17, 3, 8, 27, -5, 9,
      -58, 78, 11, 11, 13, 15, 5, 21, -1, 16, 9, -56, -2, 99, 0, 16, -75, 77, 8, 23, -68, 94, -2, 7, 19, -68, 93,
      -4, 17, 3, 8, 27, -74, 89, 9, 1, -59, 89, 13, -72, 87, 12, 13, -3, -59, 94, 8, 13, 8, 11, 13, 2, 13, 12, -2,
      27, -79, 75, 23, 0, -80, 10, 10, 10, 25, 10, -5, 46, 53, 9, -61, 87, -74, 80, 19, 13, -1, 8, 25, -74, 94, 5,
      -69, 79, 19, -1, 25, 17, 1, 14, -74, 94, -2, 7, -59, 93, 11, 8, 1, 15, 3, 22, -73, 97, -4, 21, -2, -62, 46,
      43, 29, -39, 56, -10, 27, -4, -58, 83, 15, -68, 78, 11, 29, -7, 24, -10, 27, -4, -45, 77, 12, 7, 5, 5, 8,
      27, -60, 80, 14, 6, -48, -38, -2, 10, 10, 10, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3,
      -45, 64, 11, 29, -7, 24, -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7,
      4, -14, 36, 30, -27, 40, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -72, 94, 8, 13, 8, 11, -29, 30, 23, -3, 16,
      8, 23, -72, 39, -19, 88, 1, 28, -77, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3, -45, 64,
      11, 29, -7, 24, -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7, 4, -14,
      36, 30, -27, 40, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -64, 80, 1, 28, -77, 61, 43, 8, 1, 15, 3, -2, 12,
      -51, 101, -103, 10, 10, 10, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3, -45, 64, 11, 29,
      -7, 24, -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7, 4, -14, 36, 30,
      -27, 40, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -72, 94, 8, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -72, 39,
      -19, 88, 1, 28, -77, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3, -45, 64, 11, 29, -7, 24,
      -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7, 4, -14, 36, 30, -27, 40,
      13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -64, 80, 1, 28, -77, 83, 15, 16, -15, 12, -51, 101, -103, 10, 10, 10,
      10, 10, 10, 10, 10, 10, 10, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3, -45, 64, 11, 29,
      -7, 24, -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7, 4, -14, 36, 30,
      -27, 40, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -72, 94, 8, 13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -72, 39,
      -19, 88, 1, 28, -77, 77, 22, 8, -53, 67, 24, -10, 27, -4, 25, 8, 14, -10, 27, -3, -45, 64, 11, 29, -7, 24,
      -10, 27, -4, -44, 78, 13, 3, 16, -1, 14, 2, -45, 74, 1, 25, -60, 44, 47, -9, 20, 7, 4, -14, 36, 30, -27, 40,
      13, 8, 11, -29, 30, 23, -3, 16, 8, 23, -64, 80, 1, 28, -77, 86, 13, 9, 3, -2, 12, -51, 101, -103, 10, 10,
      10, 10, 10, 10, 10, 25, 10, -5, 35, 4, 18, -65, 89, 9, 1, -59, 89, 1, -60, 94, -2, 7, -59, 94, -2, 20, -3,
      10, -59, 80, 19, 7, 10, 13, 18, -4, 15, 3, -61, 79, 22, 14, -2, 23, -11, 21, 3, 19, 16, -74, 78, 11, 11, 13,
      15, 5, 21, -1, 16, 9, 15, -73, 94, 5, -69, 90, 3, 15, -68, 99, 0, 16, 7, -72, 90, 15, -9, 20, 7, 4, -57, 85,
      4, 30, -65, -26, 10, 10, 10, 25, 10, -5, 45, 57, -3, 6, 29, -5, -59, 75, -55, 62, 40, 13, 8, 11, -29, 30,
      23, -3, 16, 8, 23, -72, 94, -2, 3, 29, -74, 89, 9, 8, 23, -79, 75, 12, 10, 12, 21, 14, 9, -73, 93, -4, 23,
      14, -7, 23, 11, -73, 97, -4, 21, -2, -62, 94, -2, 7, -59, 93, 7, -1, 8, 16, 7, 13, 6, 9, -58, 90, 15, -9,
      20, 7, 4, -57, 85, 4, 30, -79, 82, 3, 28, -1, 7, 24, -59, -26, 10, 10, 10, 103, -74, 28, -39, 10, 10, 10,
      10, 25, 10, -5, 10, 10, 10, 10, 23, 66, 19, -1, 25, 17, 1, 14, 9, 11, 8, 1, 15, 3, 22, -73, 12, 10, 10, 10,
      10, 25, 10, -5, 11, 11, 11, 11, 11, 11, 11, 11, 11, 18, 11, 11, 11, 11, 11, 11, -9, 11, 20, 3, -59, 85, 4,
      30, 4, -59, -26, 10
  };

  /**
   * Not final, yet it is read as an argument source: mask >>> 1 is 0x22 (34) and mask | 0x31a is
   * 0x35f. Reassigning it would change the fragments those calls produce.
   */
  private static int mask = 0x45;
 
  /**
   * Built once at class load and indexed by toHex with values 0 to 15, so it must hold at least 16
   * characters.
   */
  private static final char [ ] hexDigits = decode ( ( short )encodedText[ 0x19 ], (byte)-encodedText[0xa1], 0x350 ).toCharArray ( );
  
  /**
   * Expects a map whose values are Maps of byte arrays, with non-null outer keys. Other value
   * types fail with ClassCastException in the casts here or in the append helpers. An empty map
   * still yields the section headers and closers, with no entries.
   */
  public static String format ( HashMap results )
  {
    StringBuilder sb = new StringBuilder ( );
    sb.append ( decode ( ( short ) encodedText [ 0x15 ], ( byte ) ( encodedText [ 0x15 ] & 0x1f7 ) , 0x27c ) );
    sb.append ( decode ( ( short ) ( encodedText [ 0x25 ] - 0x1 ), ( byte ) - encodedText [ 0x9c ], ( short ) encodedText [ 0x37 ] ) );
    sb.append ( decode ( ( short ) encodedText [ 0x6 ], ( byte ) ( encodedText [ 0x1 ] + 0x1 ), ( short ) ( mask | 0x31a ) ) );
    sb.append ( decode ( ( short ) ( encodedText [ 0xc ] - 0x1 ), ( byte ) encodedText [ 0x79 ], ( short ) 0x2ca ) );
    sb.append ( decode ( ( short ) ( encodedText [ 0x4 ] - 0x1 ), ( byte ) encodedText [ 0x79 ], ( short ) encodedText [ 0x25 ] ) );
    // The same entry set is reused by all four loops. The map is not changed while formatting, so
    // each pass visits the entries in the same order, which keeps the sections aligned.
    Set<Map.Entry> entrySet = results.entrySet ( );
    for ( Map.Entry entry : entrySet )
    {
      appendValues ( sb, ( ( Map ) entry.getValue ( ) ).values ( ) );
    }
    sb.append ( decode ( ( short ) ( 0x9b ), ( byte ) encodedText [ 0x79 ],(short)(encodedText [ 0x79 ] | (short) ( 0x89 )) ) );
    for ( Map.Entry entry : entrySet )
    {
      // With a single outer entry the label line is left out, so a one-entry report carries no
      // outer key in these sections.
      if ( results.size ( ) > 1 )
      {
        sb.append ( decode ( ( short ) encodedText [ 0x51 ], ( byte ) encodedText [ 0x79 ], (short) 0x272 ) + entry.getKey ( ).toString ( ) );
        sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
      }
      appendPins ( sb, ( Map ) entry.getValue ( ) );
    }
    // Closes the hex section. The next two appends reuse the fragment pair that also separates the
    // later sections.
    sb.append ( decode ( ( short ) encodedText [ 0x10 ], ( byte ) encodedText [ 0x79 ], (short)0x326 ) );
    sb.append ( decode ( ( short ) ( encodedText [ 0xc ] - 0x1 ), ( byte ) encodedText [ 0x79 ], (short) 0x2ca ) );
    sb.append ( decode ( ( short ) ( 0x99 ), ( byte ) encodedText [ 0x79 ], (short)0x1d9 ) );
    for ( Map.Entry entry : entrySet )
    {
      if ( results.size ( ) > 1 )
      {
        sb.append ( decode ( ( short ) encodedText [ 0x51 ], ( byte ) encodedText [ 0x79 ], 0x272 ) + entry.getKey ( ).toString ( ) );
        sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
      }
      appendLongs ( sb, ( Map ) entry.getValue ( ) );
    }
    sb.append ( decode ( ( short ) encodedText [ 0x10 ], ( byte ) encodedText [ 0x79 ], (short) 0x326 ) );
    sb.append ( decode ( ( short ) ( encodedText [ 0xc ] - 0x1 ), ( byte ) encodedText [ 0x79 ], (short)0x2ca ) );
    sb.append ( decode ( ( short ) ( 0x98 ), ( byte ) encodedText [ 0x79 ], (short)0x13a ) );
    for ( Map.Entry entry : entrySet )
    {
      if ( results.size ( ) > 1 )
      {
        sb.append ( decode ( ( short ) encodedText [ 0x51 ], ( byte ) encodedText [ 0x79 ], 0x272 ) + entry.getKey ( ).toString ( ) );
        sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
      }
      appendInts ( sb, ( Map ) entry.getValue ( ) );
    }
    sb.append ( decode ( ( short ) encodedText [ 0x10 ], ( byte ) encodedText [ 0x79 ], (short) 0x326 ) );
    return sb.toString ( );
  }

  /**
   * Writes one hex line per byte array of a record and ignores the map keys. The values must be
   * byte[], or the loop's implicit cast throws.
   */
  private static void appendValues ( StringBuilder sb, Collection pins )
  {
    for ( byte [ ] pinArray: ( Collection <byte []> ) pins )
    {
    	sb.append ( decode ( ( short )encodedText[ 0x11 ], ( byte )encodedText[ 0x79 ], ( short )0x32e ) + toHex ( pinArray ) + decode ( ( short )encodedText[ 0x22 ], (byte)encodedText[ 0x90 ], (short)encodedText[ 0x37 ] ) );
    	sb.append ( decode ( ( short )encodedText[ 0x22 ], (byte)encodedText[ 0x22 ], (short)(encodedText[ 0x22 ]|0x13a) ) );
    }
  }

  /**
   * Emits one block per record entry: the value in hex between two copies of a fragment, then a
   * closing fragment followed by the entry's key.
   */
  private static void appendPins ( StringBuilder sb, Map record )
  {
    Set<Map.Entry> entrySet = record.entrySet ( );
    for ( Map.Entry entry : entrySet )
    {
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x1d2 ) );
      sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x90 ], ( short ) encodedText [ 0x37 ] ) + toHex ( ( byte [ ] ) entry.getValue ( ) )
                  + decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x90 ], ( short ) encodedText [ 0x37 ] ) + decode ( ( short ) encodedText [ 0x37 ], (byte)(mask >>> 0x1), 0x9e ) );
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x349 ) + entry.getKey ( ) );
      sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
    }
  }
  
  private static void appendLongs ( StringBuilder sb, Map record )
  {
    Set<Map.Entry> entrySet = record.entrySet ( );
    for ( Map.Entry entry : entrySet )
    {
      // ByteBuffer.wrap is big-endian by default, and asLongBuffer covers only whole 8-byte
      // groups. A 32-byte array gives 4 longs, while a 20-byte one gives 2 and its last 4 bytes
      // are not shown.
      LongBuffer lb = ByteBuffer.wrap ( ( byte[] ) entry.getValue ( ) ).asLongBuffer ( );
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x1d2 ) );
      while ( lb.hasRemaining ( ) )
      {
        // Long.toHexString drops leading zeros and prints negative values in their 16-digit
        // two's-complement form, so output widths vary per value.
        sb.append ( decode ( ( short ) encodedText [ 0x37 ], ( byte )-encodedText[ 0xa1 ], ( short ) encodedText [ 0x22 ] ) + Long.toHexString ( lb.get ( ) )
                    + decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x33d ], 0x9e ) + decode ( ( short ) encodedText [ 0x37 ], (byte)(mask >>> 0x1), 0x9e ) );
      }
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x349 ) + entry.getKey ( ) );
      sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
    }
  }

  private static void appendInts ( StringBuilder sb, Map record )
  {
    Set<Map.Entry> entrySet = record.entrySet ( );
    for ( Map.Entry entry : entrySet )
    {
      // Same view over 4-byte groups: a 32-byte array yields 8 ints, and any 1 to 3 trailing bytes
      // are left out.
      IntBuffer ib = ByteBuffer.wrap ( ( byte[] ) entry.getValue ( ) ).asIntBuffer ( );
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x1d2 ) );
      while ( ib.hasRemaining ( ) )
      {
        // Integer.toHexString omits leading zeros, so 0x0000ff00 prints as ff00.
        sb.append ( decode ( ( short ) encodedText [ 0x37 ], ( byte )-encodedText[ 0xa1 ], ( short ) encodedText [ 0x22 ] ) + Integer.toHexString ( ib.get ( ) ) + decode ( ( short ) encodedText [ 0x37 ], (byte)(mask >>> 0x1), 0x9e ) );
      }
      sb.append ( decode ( ( short ) encodedText [ 0xa ], ( byte ) encodedText [ 0x79 ], 0x349 ) + entry.getKey ( ) );
      sb.append ( decode ( ( short ) encodedText [ 0x22 ], ( byte ) encodedText [ 0x22 ], ( short ) ( encodedText [ 0x22 ] | 0x13a ) ) );
    }
  }

  /**
   * Produces two characters per byte, high nibble first. A 32-byte array becomes 64 characters,
   * and an empty array becomes an empty string.
   */
  private static String toHex ( byte [ ] pin )
  {
    char [ ] hexChars = new char [ pin.length << 1 ];
    for ( int j = 0; j < pin.length; j++ )
    {
      // Masking with 0xFF turns negative bytes into 0 to 255, so -1 becomes 255 and looks up entry
      // 15 twice.
      int v = pin [ j ] & 0xFF;
      hexChars [ j << 1 ] = hexDigits [ v >>> 4 ];
      hexChars [ ( j << 1 ) + 1 ] = hexDigits [ v & 0xF ];
    }
    return new String ( hexChars );
  }

  // Decodes an obfuscated string from the encoded byte table.
  private static String decode (short key, int key2, int key3)
  {
    // Output length is key + 1. The first byte is 10 + key2, and each later byte adds the next
    // table entry minus 10, starting from index key3 + 4. With a first byte of 20 and table
    // entries 5 and 7, the bytes are 20, 15, 12.
    byte[] bytes = new byte[0x1+key];
    int nextKey = 0xa+key2;
    int byteIter = 0;
    int keyIter = key3+0x4;
    byte[] keys = encodedText;
    while (true)
    {
      bytes[byteIter] = (byte)nextKey;
      // Because the check comes after the write, a key of 0 still produces one byte.
      if (byteIter == bytes.length-0x1)
      {
        break;
      }
      keyIter++;
      // nextKey may leave the byte range, but the cast when storing keeps only its low 8 bits.
      nextKey = nextKey + keys[(keyIter-0x1)] - 0xa;
      byteIter++;
    }
    // The hibyte constructor with 0 maps each byte to the char of the same value, 0 to 255. intern
    // returns the shared canonical instance.
    return new String(bytes, 0).intern();
  }

}
