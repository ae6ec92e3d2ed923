package com.velrerix.magicphoto;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Talks to the high score server over HTTP. status and response are static, so every request on
 * any instance overwrites them.
 */
public final class NickServer{

  /**
   * Owning engine.
   */
  private GameController owner;
  
  /**
   * Server Response.
   */
    public static String response;


  /**
   * Nick after the last registration; the server's alternative nick if one was offered.
   */
  public static String alternativeNick;


  /**
   * Network connection.
   */
  private HttpConnection connection = null;



  /**
   * InputStream of the connection
   */
  private InputStream input = null;
  
  /**
   * Reference to ActionThread helper.
   */
  private ActionThread helper;


  /**
   * Current status of the network connection.
   * 0: Ok
   * 1: Alternative Nick
   * 2: Too many nicks registered for the IMEI
   * 3: Registration Not successful
   * 4: Problem: no GPRS/GSM or any other problem in connection
   * 5: Error response from the server or cancelled
   */
  public static byte status = 0;


  public NickServer(GameController newOwner) {

    owner = newOwner;
    helper = owner.getWorker();
  }


  //Nick registration
  private static final String DEFAULT_NICK_URI =
    "http://203.0.113.10/hs/user.asp?imei=";
  private static final String NICK_NAME_DESCR = "&nick=";
  private static final String APP_ID_DESCR = "&appid=";
  private static final String APP_ID = "YOUR_APP_ID";
  
  private static final String DESCR_MCC = "&mcc=";
  private static final String DESCR_MNC = "&mnc=";

  // format of URI is: <URI>IMEI&nick=...&appid=...&mcc=...&mnc=...
  private String getRegUri(String nick) {

    StringBuffer requestUri = new StringBuffer( DEFAULT_NICK_URI );
    requestUri.append( System.getProperty("com.siemens.IMEI").trim());
    requestUri.append( NICK_NAME_DESCR );
    // The nick travels as hex of its UTF-8 bytes, not as URL-encoded text.
    requestUri.append( hexEncode( toUtf8Bytes( nick ) ) );
    requestUri.append( APP_ID_DESCR );
    requestUri.append( APP_ID );
    
    requestUri.append( DESCR_MCC );
    requestUri.append( System.getProperty("com.siemens.MCC") );
    requestUri.append( DESCR_MNC );
    requestUri.append( System.getProperty("com.siemens.MNC") );

    return requestUri.toString();
  }



  /**
   * Establish the connection to the server and read response.<br>
   * Stores the nick, or the alternative nick offered by the server, in alternativeNick.<br>
   * If status = 5, then the server answered with an error or the request was cancelled<br>
   * If status = 4, then there is a problem, ex: no GSM/GPRS problems or any other problem in connection<br>
   */
  public byte registerNick(String nick) {
    status = 0;
    String reply = null;


    try {

      //URI to invoke servlet with IMEI and Nick
      final String requestUri = getRegUri(nick);
    
      if (helper.isCancelRequested()) {
      	closeConnection();
      	status=5;
      }

      reply = fetch(requestUri);
      
      if (reply != null) {
        // Checks run in this order with case-sensitive substring matching, so "Error" wins over
        // any other phrase. A response matching none leaves status 0.
        if (reply.indexOf("Error") != -1)
          status = 5;
        else if (reply.indexOf("alternative nick") != -1) {
        	// Neuer Nick
        	int pos = reply.indexOf(':');
          if (pos != -1) {
              // Everything after the first ':' is read as four-digit hex character codes and
              // replaces the nick.
              nick = decodeHexChars(reply.substring(pos + 1));
          }
          status = 1;
        } else if (reply.indexOf("too many nicks") != -1) {
          status = 2;
        } else if (reply.indexOf("registration successful") != -1) {
        	status = 0;
         
        }   
        else if (reply.indexOf("registration not successful") != -1){
          status = 3;
        }
      }
      
    } catch (Exception e) {
      status = 4;
    }
    // Set on every outcome, including failures; it holds the requested nick unless the server
    // offered another.
    NickServer.alternativeNick = nick;
    return status;
  }





  //Score Submission
  private static final String DEFAULT_SS_URI =
    "http://203.0.113.10/hs/hs.asp?imei=";
  private static final String SCORE_DESCR = "&hs=";

  // format of URI is: <URI>IMEI&nick=...&appid=...&hs=xxxxxxxx
  private String getScoreUri(String nick, byte[] score) {

    StringBuffer requestUri = new StringBuffer( DEFAULT_SS_URI );
    requestUri.append( System.getProperty("com.siemens.IMEI").trim());
    requestUri.append( NICK_NAME_DESCR );
    requestUri.append( hexEncode( toUtf8Bytes( nick ) ) );
    requestUri.append( APP_ID_DESCR );
    requestUri.append( APP_ID );
    requestUri.append(SCORE_DESCR);
    String hex = toHex(score);

    requestUri.append( hex );

    return requestUri.toString();
  }


   public String toHex(byte[] bytes) {
                 String out = "";
			   String digits = "";
                 // Walks the array from last to first, two uppercase digits per byte:
                 // {0x01,0x02,0x03,0x04} gives "04030201".
                 for(int i = bytes.length-1; i>=0; i--){
                         digits = Integer.toHexString(bytes[i] & 0xff);
			      if (digits.length()==1)
				   out += "0"+digits;
			      else
			         out+=digits;
                 }
             return out.toUpperCase();
     
   }

  /**
   * Establish the connection to the server and submit score.
   */
  public byte submitScore(String nick, int score) {
    status = 0;
    byte[] byteScore = new byte[4];
    // Least significant byte first: 1000 (0x3E8) becomes {0xE8, 0x03, 0x00, 0x00}. Each cast keeps
    // only the low eight bits.
    byteScore[0] = (byte)(score & 0xff);
    byteScore[1] = (byte)((score & 0xff00) >> 8);
    byteScore[2] = (byte)((score & 0xff0000) >> 16);
    byteScore[3] = (byte)((score & 0xff000000) >> 24);

    // mask the score bytes
    byteScore[0] ^= 239;
    // The server sees only masked bytes; changing any mask changes every submitted value.
    byteScore[1] ^= 210;
    byteScore[2] ^= 179;
    byteScore[3] ^= 161;

    // toHex reverses the bytes, so the most significant comes first; a score of 0 is sent as
    // "A1B3D2EF".
    final String requestUri = getScoreUri(nick, byteScore);

    //check first if we have been canceled...
    if (helper.isCancelRequested()) {
        closeConnection();
        status = 5;
      }
    
    try {
      response = fetch(requestUri);
      if (response.indexOf("Error") != -1)
          status = 5;

    } catch (IOException e) {
      status = 4;

    }
    return status;
  }



  /**
   * Convert String to Utf-8 bytes.
   */
  private byte[] toUtf8Bytes( String value ) {

    byte[] result = null;
    try {
      result = value.getBytes("UTF-8");
      
    } catch (UnsupportedEncodingException ex) {
      // forget it
    }

    return result;
  }



  /**
   * Encode byte array into hex String
   */
  private String hexEncode( final byte[] bytes ) {

    StringBuffer result = new StringBuffer();
    for (int i=0; i<bytes.length; i++) {

      String hex = Integer.toHexString(bytes[i] & 0xff);
      // Each byte becomes four digits, e.g. 'r' (0x72) gives "0072", the group size
      // decodeHexChars reads back.
      while (hex.length()<4)
        hex = "0"+hex;
      result.append( hex );
    }

    return result.toString();
  }



  /**
   * Decode the sequence of 4-digit hex codes into string
   * like 0072007500620079
   * into: ruby
   */
  private String decodeHexChars( final String encoded ) {

    StringBuffer decoded = new StringBuffer();

    try {
      int groupEnd = 0;

      // Steps four characters at a time; the last group takes whatever remains. "0000" groups and
      // groups that fail to parse are dropped.
      for (int i = 0; i < encoded.length(); i = groupEnd) {
        
        groupEnd = i + 4;

        String hexGroup = "";

        if (groupEnd + 1 > encoded.length()) {
          hexGroup = encoded.substring(i, encoded.length());
        } else {
          hexGroup = encoded.substring(i, groupEnd);
        }
        try{
          if (!hexGroup.equals("0000")) {
            char c = (char)Integer.parseInt( hexGroup, 16);
            if (!new Character(c).equals(null)) {
              decoded.append(c);


            }
          }
        } catch (Exception e) {
          //Special cases: invalid characters

        }
      }
    } catch (Exception e) {
      //Special cases
    }

    return decoded.toString();
  }

  /**
   * Decode the hex score table and return an array with
   * the names (0-3), the scores (4-7) and the id (8).
   */
   public String[] parseResponse(String response){

        String[] scores, fields;
        String idText = "";
        int id, i, fullLength;

        fields = new String[9];
        scores = new String[4];

        fullLength = 234; 
 
        try {

            // These lengths are a 10-character header plus one, two or three 56-character entries.
            // Zeros go in after the header up to 234 (four entries), so real entries fill the last
            // slots and padded slots give an empty name and score 0.
            if ((response.length()==66) || (response.length()==122) || (response.length()==178)) {
              // pad the short response with zeros up to the full length
              StringBuffer buffer = new StringBuffer();
              buffer.append(response.substring(0,10));
              for(int y=10; y<fullLength + 10 - response.length(); y++)
                buffer.append("0");
              buffer.append(response.substring(10,response.length()));
              response = new String(buffer);
              
            }

            if (response.length() == 234) {

              // Characters 2 to 9 hold the id; a value above 7FFFFFFF throws and all nine fields
              // come back null.
              id = Integer.parseInt( response.substring(2,10), 16 );
              idText = String.valueOf( id );

              for (i=0; i< 4; i++){
                // Entry i: 48 hex characters of name at 10+56i, then 8 of score at 58+56i.
                fields[i] = decodeHexChars( response.substring( 10+i*56, 10+i*56+48 ) );
                int score = parseHexInt( response.substring( 56+2+i*8+i*48, 56+2+i*8+i*48+8 ) );
                scores[i] = String.valueOf( new Integer( score ) );
              }
            }
            System.arraycopy(scores, 0, fields, 4, 4);
            fields[8] = idText; 
        } catch (Exception e){
          // Malformed response: return what was parsed
        }
        return fields;
   }

   /**
    * Parse a hex string into an int; 0 if it cannot be parsed.
    */
    private int parseHexInt( String hexValue ) {

      int result = 0;

      // Runs once: the whole string is one hex number; "00" or an unparsable value gives 0.
      for (int pos = 0; pos < hexValue.length(); ) {

        int end = hexValue.length();

        String part = hexValue.substring(pos, end);
        try{
          if (!part.equals("00")) {
            result = Integer.parseInt( part, 16 );
          }
        } catch (Exception e) {
        }

        pos = end;
      }
      return result;
    }




  /**
   * Open the connection to the server and read the response.
   * @param uri URI to the server
   */
  private String fetch(String uri) throws IOException {

    StringBuffer buffer = null;

    try {
      connection = (HttpConnection) Connector.open(uri);
      
      if (helper.isCancelRequested()) {
        closeConnection();
        status = 5;
        // The literal "Error" makes the callers' indexOf("Error") checks set status 5.
        return "Error";
        }
    
      final int responseCode = connection.getResponseCode();
      if (responseCode != HttpConnection.HTTP_OK)
        throw new IOException("HTTP response code: " + responseCode);

      input = ((InputConnection) connection).openInputStream();
      if (helper.isCancelRequested()) {
        closeConnection();
        status = 5;
        return "Error";
      }

      final int length = (int) ( (ContentConnection) connection).getLength();
      
      if (helper.isCancelRequested()) {
        closeConnection();
        status = 5;
        return "Error";
      }
      
      if (length > 0) {
        int bytesRead = 0;
        int offset = 0;
        final byte[] bytes = new byte[length];
        while ((offset != length) && (bytesRead != -1)) {
            bytesRead = input.read(bytes, offset, length - offset);
            offset += bytesRead;
            buffer = new StringBuffer(new String(bytes));
            
        }
      } else {
        int ch;
        buffer = new StringBuffer();
        // With no known length the stream is read to its end, keeping only the first 100
        // characters.
        while ((ch = input.read()) != -1) {
          if (buffer.length() < 100) {
            buffer.append((char)ch);
          }
        }
      }
      
      if (helper.isCancelRequested()) {
        closeConnection();
        status = 5;
        return "Error";
      }
      
    } catch (final ClassCastException e) {
    	  //OK. Nothing received
    	
    } finally {
      try {
        if (input != null) input.close();
        if (connection != null) ((Connection) connection).close();
      } catch (Exception e) { 
        	}
      }
    return buffer.toString();

  }

  /**
   * Close the connection and the input stream.
   */
  public byte closeConnection() {
      int result=0;
      try {
        // The finally closes each again on its own, so a failing stream close still lets the
        // connection close. An unopened stream makes this throw and return -4.
        input.close();
        ((Connection) connection).close();
      } catch (Exception e) {
       result = -4;
       e.printStackTrace();
      } finally {
            try {
			  input.close();

            } catch (Exception e) { 
               e.printStackTrace();
            }
      		try {
      			((Connection) connection).close();
      		} catch (Exception e) {
      			e.printStackTrace();
      		}
	        input = null;
	      connection = null;
	      System.gc();
      }

  
      return (byte) result;
  }


}
