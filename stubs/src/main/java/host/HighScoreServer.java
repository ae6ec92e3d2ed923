package host;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the game's high-score server (the host written in NickServer, /hs/user.asp and
 * /hs/hs.asp). A plain HTTP server on 127.0.0.1; the MIDlet reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so each request line carries the absolute URI of the game's
 * server: requests are routed by path and read from the query. Everything is kept in memory.
 *
 * <p>Nicks arrive as the hex of their UTF-8 bytes, four hex digits per byte (NickServer.hexEncode);
 * they go back in replies as four hex digits per character, which is what NickServer.decodeHexChars
 * reads (the same for ASCII; a name column of 48 digits holds the 12 characters of the nick field).
 *
 * <p>user.asp?imei=&amp;nick=&amp;appid=&amp;mcc=&amp;mnc= registers the nick for the IMEI and answers one of
 * the phrases NickServer.registerNick looks for: "registration successful", "alternative
 * nick:&lt;hex of a free nick&gt;" when another IMEI holds the nick, "too many nicks" when the IMEI already holds {@link #MAX_NICKS_PER_IMEI}
 * others, "registration not successful" for an empty nick, "Error ..." for a malformed request.
 *
 * <p>hs.asp?imei=&amp;nick=&amp;appid=&amp;hs= takes the score as NickServer.submitScore sends it (the four
 * little-endian score bytes XOR-masked with EF D2 B3 A1, written most significant byte first,
 * i.e. the score XOR 0xA1B3D2EF in eight hex digits), keeps the best score per nick and answers
 * the 234-character table NickServer.parseResponse reads: a 10-character header ("00" and the
 * player's rank in eight hex digits), then four entries, best first, of 48 hex digits of name
 * (12 characters, four digits each, "0000" padded) and 8 hex digits of score; unused entries are
 * zeros (empty name, score 0).
 */
public class HighScoreServer {

  /** How many nicks one IMEI may hold; one more gives "too many nicks". */
  public static final int MAX_NICKS_PER_IMEI = 3;

  /** The mask NickServer.submitScore puts on the score, as the sent hex reads it. */
  public static final int SCORE_MASK = 0xA1B3D2EF;

  /** Characters of a name in the score table (48 hex digits), and of a nick the server offers. */
  private static final int NAME_CHARS = 12;

  private HttpServer server;

  /** nick -> IMEI that holds it, in registration order. */
  private final Map<String, String> nicks = new LinkedHashMap<String, String>();

  /** nick -> best score, in order of the first score. */
  private final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

  /** Every request received: path?query, in order. */
  private final List<String> requests = new ArrayList<String>();

  /**
   * Starts the server on 127.0.0.1.
   * @param port the port, 0 for any free port
   * @return the bound port
   */
  public synchronized int start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        answer(exchange);
      }
    });
    server.start();
    return server.getAddress().getPort();
  }

  /** The bound port, or -1 when not started. */
  public synchronized int getPort() {
    return server == null ? -1 : server.getAddress().getPort();
  }

  /** A copy of the registered nicks: nick -> IMEI. */
  public synchronized Map<String, String> nicks() {
    return new LinkedHashMap<String, String>(nicks);
  }

  /** A copy of the best scores: nick -> score. */
  public synchronized Map<String, Integer> scores() {
    return new LinkedHashMap<String, Integer>(scores);
  }

  /** A copy of the requests received, each as path?query. */
  public synchronized List<String> requests() {
    return new ArrayList<String>(requests);
  }

  private void answer(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    Map<String, String> params = parseQuery(query);
    int code = 200;
    String body;
    synchronized (this) {
      requests.add(query == null ? path : path + "?" + query);
      if ("/hs/user.asp".equals(path)) {
        body = register(params.get("imei"), params.get("nick"));
      } else if ("/hs/hs.asp".equals(path)) {
        body = submit(params.get("imei"), params.get("nick"), params.get("hs"));
      } else {
        code = 404;
        body = "Error: not found";
      }
    }
    byte[] bytes = body.getBytes("US-ASCII");
    exchange.getResponseHeaders().set("Content-Type", "text/plain");
    exchange.sendResponseHeaders(code, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  /** user.asp: registers a hex-encoded nick for an IMEI and returns the reply text. */
  synchronized String register(String imei, String hexNick) {
    if (imei == null || imei.length() == 0 || hexNick == null) {
      return "Error: imei and nick are required";
    }
    String nick = decodeNick(hexNick);
    if (nick == null) {
      return "Error: nick is not hex";
    }
    if (nick.length() == 0) {
      return "registration not successful";
    }
    String holder = nicks.get(nick);
    if (imei.equals(holder)) {
      return "registration successful";
    }
    if (countNicks(imei) >= MAX_NICKS_PER_IMEI) {
      return "too many nicks";
    }
    if (holder != null) {
      return "alternative nick:" + encodeChars(freeNick(nick));
    }
    nicks.put(nick, imei);
    return "registration successful";
  }

  /** hs.asp: takes a masked score for a nick held by the IMEI and returns the score table. */
  synchronized String submit(String imei, String hexNick, String hexScore) {
    if (imei == null || hexNick == null || hexScore == null) {
      return "Error: imei, nick and hs are required";
    }
    String nick = decodeNick(hexNick);
    if (nick == null || !imei.equals(nicks.get(nick))) {
      return "Error: nick not registered for this imei";
    }
    int score;
    try {
      score = unmaskScore(hexScore);
    } catch (NumberFormatException e) {
      return "Error: hs is not eight hex digits";
    }
    Integer best = scores.get(nick);
    if (best == null || score > best.intValue()) {
      scores.put(nick, Integer.valueOf(score));
    }
    return table(nick);
  }

  /** The table for parseResponse: header with the nick's rank, then the top four. */
  private String table(String nick) {
    List<Map.Entry<String, Integer>> ranking = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
    // stable: equal scores keep the order in which the nicks first scored
    Collections.sort(ranking, new Comparator<Map.Entry<String, Integer>>() {
      public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
        int sa = a.getValue().intValue();
        int sb = b.getValue().intValue();
        return sa > sb ? -1 : (sa < sb ? 1 : 0);
      }
    });
    int rank = 0;
    for (int i = 0; i < ranking.size(); i++) {
      if (nick.equals(ranking.get(i).getKey())) {
        rank = i + 1;
      }
    }
    StringBuffer out = new StringBuffer("00");
    out.append(hex8(rank));
    for (int i = 0; i < 4; i++) {
      if (i < ranking.size()) {
        Map.Entry<String, Integer> entry = ranking.get(i);
        String name = encodeChars(entry.getKey());
        out.append(name);
        for (int j = name.length(); j < NAME_CHARS * 4; j++) {
          out.append('0');
        }
        out.append(hex8(entry.getValue().intValue()));
      } else {
        for (int j = 0; j < NAME_CHARS * 4 + 8; j++) {
          out.append('0');
        }
      }
    }
    return out.toString();
  }

  private int countNicks(String imei) {
    int n = 0;
    for (Iterator<String> it = nicks.values().iterator(); it.hasNext();) {
      if (imei.equals(it.next())) {
        n++;
      }
    }
    return n;
  }

  /** The nick with the lowest number 1, 2, ... put on it that nobody holds, kept within 12 characters. */
  private String freeNick(String nick) {
    for (int n = 1; ; n++) {
      String suffix = String.valueOf(n);
      String base = nick.length() + suffix.length() > NAME_CHARS
          ? nick.substring(0, Math.max(0, NAME_CHARS - suffix.length())) : nick;
      String candidate = base + suffix;
      if (!nicks.containsKey(candidate)) {
        return candidate;
      }
    }
  }

  /** The score as sent in hs= (eight hex digits, most significant first), unmasked. */
  public static int unmaskScore(String hex) {
    if (hex.length() != 8) {
      throw new NumberFormatException(hex);
    }
    return ((int) Long.parseLong(hex, 16)) ^ SCORE_MASK;
  }

  /** The hs= value NickServer.submitScore sends for a score. */
  public static String maskScore(int score) {
    return hex8(score ^ SCORE_MASK);
  }

  /** The hex form of a nick in a request: its UTF-8 bytes, four lower-case hex digits each. */
  public static String encodeNick(String nick) {
    byte[] bytes;
    try {
      bytes = nick.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      out.append(hex4(bytes[i] & 0xff));
    }
    return out.toString();
  }

  /** The hex form of a nick in a reply: its first 12 characters, four lower-case hex digits each. */
  public static String encodeChars(String nick) {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < nick.length() && i < NAME_CHARS; i++) {
      out.append(hex4(nick.charAt(i)));
    }
    return out.toString();
  }

  private static String hex4(int value) {
    String hex = Integer.toHexString(value);
    StringBuffer out = new StringBuffer();
    for (int j = hex.length(); j < 4; j++) {
      out.append('0');
    }
    return out.append(hex).toString();
  }

  /** Reads the hex form of a nick back (four digits per UTF-8 byte); null if it is not that form. */
  public static String decodeNick(String hex) {
    if (hex.length() % 4 != 0) {
      return null;
    }
    byte[] bytes = new byte[hex.length() / 4];
    try {
      for (int i = 0; i < bytes.length; i++) {
        int b = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
        if (b < 0 || b > 0xff) {
          return null;
        }
        bytes[i] = (byte) b;
      }
      return new String(bytes, "UTF-8");
    } catch (NumberFormatException e) {
      return null;
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex8(int value) {
    String hex = Long.toHexString(value & 0xffffffffL).toUpperCase();
    StringBuffer out = new StringBuffer();
    for (int j = hex.length(); j < 8; j++) {
      out.append('0');
    }
    return out.append(hex).toString();
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<String, String>();
    if (query == null) {
      return params;
    }
    String[] pairs = query.split("&");
    for (int i = 0; i < pairs.length; i++) {
      int eq = pairs[i].indexOf('=');
      String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
      String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
      try {
        params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      } catch (IllegalArgumentException e) {
        params.put(key, value);
      }
    }
    return params;
  }
}
