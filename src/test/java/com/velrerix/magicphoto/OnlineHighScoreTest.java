package com.velrerix.magicphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import host.HighScoreServer;

/** The online high score (nick registration, alternative nick, too many nicks, score, top four). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the job first: the rules test adds a best score
public class OnlineHighScoreTest {
    static String IMEI; // this phone's, set by the start

    /** Main menu -> High score -> nick -> Send -> Online high score -> Yes: ends on the ranking form 266. */
    static void submit(String nick) throws Exception {
        Phone.select(2);
        Phone.waitFor(256);
        PhotoForm.nicknameField.setString(nick);
        Phone.command("Send");
        Phone.waitFor(258);
        Phone.select(0);
        Phone.waitFor(276);
        Phone.command("Yes");
    }

    /** Registers a nick in the stand-in through its HTTP interface, as another phone would. */
    static String register(String imei, String nick) throws Exception {
        URL url = new URL("http://127.0.0.1:" + Phone.server.getPort() + "/hs/user.asp?imei=" + imei + "&nick="
                + HighScoreServer.encodeNick(nick) + "&appid=x&mcc=262&mnc=01");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        InputStream in = c.getInputStream();
        String body = new java.util.Scanner(in, "US-ASCII").useDelimiter("\\A").next();
        in.close();
        return body;
    }

    static String line(int i) {
        return ((StringItem) ((Form) Phone.current()).get(i)).getText();
    }

    @Test
    public void jobNickScoreAndTopFour() throws Exception {
        Phone.mainMenu();
        IMEI = System.getProperty("com.siemens.IMEI");
        HighScoreStore.score = 1234; // the record of a won game

        // a free nick: registered, the score submitted, the ranking shown
        submit("Bob");
        Phone.waitFor(266);
        assertEquals(IMEI, Phone.server.nicks().get("Bob"));
        assertEquals(Integer.valueOf(1234), Phone.server.scores().get("Bob"));
        assertEquals("1. Bob :1234", line(1));
        assertEquals("2.  :0", line(2));
        assertEquals("1 Bob :1234", ((Form) Phone.current()).get(7).getLabel());

        // a nick another phone holds: the stand-in offers Anna1, the player takes it
        assertEquals("registration successful", register("111111111111111", "Anna"));
        HighScoreStore.score = 2000;
        Phone.command("OK");
        Phone.waitFor(208);
        submit("Anna");
        Phone.waitFor(268);
        Phone.command("Yes");
        Phone.waitFor(270);
        assertEquals("Anna1", PhotoForm.nicknameField.getString());
        Phone.command("Send");
        Phone.waitFor(266);
        assertEquals("111111111111111", Phone.server.nicks().get("Anna"));
        assertEquals(IMEI, Phone.server.nicks().get("Anna1"));
        assertEquals("1. Anna1 :2000", line(1));
        assertEquals("2. Bob :1234", line(2));

        // a third nick fills this phone's quota; a fourth is refused and one of its nicks is asked for
        assertEquals("registration successful", register(IMEI, "Cid"));
        HighScoreStore.score = 2500;
        Phone.command("OK");
        Phone.waitFor(208);
        submit("Dan");
        Phone.waitFor(272);
        assertEquals("", PhotoForm.nicknameField.getString());
        PhotoForm.nicknameField.setString("Bob");
        Phone.command("OK");
        Phone.waitFor(266);
        assertFalse(Phone.server.nicks().containsKey("Dan"));
        assertEquals(Integer.valueOf(2500), Phone.server.scores().get("Bob"));
        assertEquals("1. Bob :2500", line(1));
        assertEquals("2. Anna1 :2000", line(2));
        String last = Phone.server.requests().get(Phone.server.requests().size() - 1);
        assertTrue(last, last.startsWith("/hs/hs.asp?imei=" + IMEI + "&nick=" + HighScoreServer.encodeNick("Bob")
                + "&appid=YOUR_APP_ID&hs=" + HighScoreServer.maskScore(2500)));
        Phone.command("OK");
        Phone.waitFor(208);
    }

    /** The nick travels as four hex digits per UTF-8 byte; the ranking reply is parsed into names and scores. */
    @Test
    public void rulesHexNickAndRankingParse() throws Exception {
        Phone.start();
        IMEI = System.getProperty("com.siemens.IMEI");
        NickServer ns = GameController.nickServer;
        String nick = "Zo\u00eb\u20ac";
        String imei = "350000000000001"; // another phone, so the nick quota of the first test stays as it is
        System.setProperty("com.siemens.IMEI", imei);
        try {
            assertEquals(0, ns.registerNick(nick));
            assertEquals(0, ns.submitScore(nick, 99999));
        } finally {
            System.setProperty("com.siemens.IMEI", IMEI);
        }
        assertEquals(nick, NickServer.alternativeNick);
        assertEquals(imei, Phone.server.nicks().get(nick));
        assertTrue(Phone.server.requests().contains("/hs/user.asp?imei=" + imei + "&nick=005a006f00c300ab00e2008200ac"
                + "&appid=YOUR_APP_ID&mcc=262&mnc=01"));
        assertEquals(Integer.valueOf(99999), Phone.server.scores().get(nick));
        String[] top = ns.parseResponse(NickServer.response);
        assertEquals(nick, top[0]);
        assertEquals("99999", top[4]);
        assertEquals("1", top[8]);

        // one entry (66 characters) is padded: it takes the last slot, the others are empty with score 0
        String name = HighScoreServer.encodeChars("ruby");
        while (name.length() < 48) {
            name += "0";
        }
        String[] one = ns.parseResponse("0000000007" + name + "000003E8");
        assertEquals("", one[0]);
        assertEquals("0", one[4]);
        assertEquals("ruby", one[3]);
        assertEquals("1000", one[7]);
        assertEquals("7", one[8]);
        // any other length gives no names and no scores
        String[] bad = ns.parseResponse("00000000070072");
        assertNull(bad[0]);
        assertNull(bad[4]);
        assertEquals("", bad[8]);
    }
}
