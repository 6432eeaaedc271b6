package app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/** 
 * Conversions between value arrays and separated strings.
 */
public final class ValueCodec 
{


  /** Convert an array of booleans to a string. */
  public static String booleansToString(boolean[] v)
  {
    // Tokens are "t" or "f" joined by ";" with no trailing separator, so an empty array gives "".
    StringBuffer sb = new StringBuffer("");
    for (int i=0;i<v.length;i++) {
      sb.append(v[i] ? "t" : "f");
      if (i<v.length-1) sb.append(";");
    }
    return sb.toString();
  }
  
  /** Parse a separated string to an array of booleans. */
  public static boolean[] parseBooleans(String v) 
  {
    // Runs of separators are skipped, so empty tokens never occur and "" yields an empty array.
    // Any token other than exactly "t" reads as false.
    StringTokenizer st = new StringTokenizer(v,";\t\r\n\ufffd\ufffd",false);
    boolean[] ret = new boolean[st.countTokens()];
    int pos = 0;
    while (st.hasMoreTokens()) {
      ret[pos++] = st.nextToken().equals("t");
    }
    return ret;
  }

  /** Convert an array of floats to a string. */
  public static String floatsToString(float[] v)
  {
    StringBuffer sb = new StringBuffer("");
    for (int i=0;i<v.length;i++) {
      // Uses Float's own text form, so 1.5f gives "1.5", which parseFloats reads back.
      sb.append(v[i]);
      if (i<v.length-1) sb.append(";");
    }
    return sb.toString();
  }
  
  /** Parse a separated string to an array of floats. */
  public static float[] parseFloats(String v) 
  {
    StringTokenizer st = new StringTokenizer(v,";\t\r\n\ufffd\ufffd",false);
    float[] ret = new float[st.countTokens()];
    int pos = 0;
    while (st.hasMoreTokens()) {
      // A token that is not a number throws NumberFormatException, and no array is returned.
      ret[pos++] = Float.valueOf(st.nextToken()).floatValue();
    }
    return ret;
  }
  

  /** Remove characters that can generate problems in CSV reports. */
  public static String truncateCsv(String s, int len)
  {
    // Truncation comes before replacement, and replacement keeps the length, so the result is
    // never longer than len.
    if (s.length()>len) s = s.substring(0,len);
    s = s.replace(',',' ');
    s = s.replace('\"',' ');
    return s;
  }

  /** Convert an array of integers to a string. */
  public static String intsToString(int[] v)
  {
    StringBuffer sb = new StringBuffer("");
    for (int i=0;i<v.length;i++) {
      sb.append(v[i]);
      if (i<v.length-1) sb.append(";");
    }
    return sb.toString();    
  }
  
  /** Parse a separated string to an array of integers. */
  public static int[] parseInts(String v) 
  {
    StringTokenizer st = new StringTokenizer(v,";\t\r\n\ufffd\ufffd",false);
    int[] ret = new int[st.countTokens()];
    int pos = 0;
    while (st.hasMoreTokens()) {
      ret[pos++] = Integer.parseInt(st.nextToken());
    }
    return ret;
  }
  
  public static String urlEncode(String s)
  {
    try {
      return URLEncoder.encode(s,"UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Falls back to the unencoded text, although every Java platform must support UTF-8.
      return s;
    }
  }

  /** Mask applied to the first value of a pair. */
  private static final long MASK_LO=0x54c5638L;
  
  /** Mask applied to the second value of a pair. */
  private static final long MASK_HI=0xD9038L;
  
  /** Value pair separator. */
  private static final char PAIR_SEP=' ';

  /** Unmask a space separated pair of long values; returns the input
   *  unchanged if it cannot be parsed. 
   */
  public static String unmaskPair(String s)
  {
    // XOR with the same mask restores the value, so the same masks also produce a masked pair.
    // With no separator, indexOf gives -1, substring throws and the input is returned unchanged.
    try {
      int beg=s.indexOf(PAIR_SEP);
      long k1=Long.parseLong(s.substring(0,beg)) ^ MASK_LO;
      long k2=Long.parseLong(s.substring(beg+1)) ^ MASK_HI;
      return new StringBuffer().append(k1).append(PAIR_SEP).append(k2).toString();    
    } catch (Throwable t) {}
    return s;
  }

  private ValueCodec() { }
  
  /** Unused lowercase alphabet table. */
  static {
    char[] letters= {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
  }

}
