/*
 * Boots the game from a JAD for each test and checks how the GMG settings are read, which texts
 * each language gets and what the 5 key does. A message listener keeps the emulator's last message
 * text, so a test can poll it to see which URL the game asked to open. Each start resets
 * Buzz.instance but not the GmgSettings fields, so the text test clears some of them by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class GmgTest {
    private static final String MISSING_URL = "src/test/resources/missing-url.jad";
    private static final String STATIC_CLOSE = "src/test/resources/static-close.jad";
    /**
     * Volatile because the listener writes it and the polling loop in requested() reads it.
     */
    private static volatile String lastMessage;

    @BeforeClass
    public static void listen() {
        Message.addListener((level, title, text, throwable) -> lastMessage = text);
    }

    // Whether the emulator reports, within a few seconds, the request to open the URL.
    private static boolean requested(String url) throws InterruptedException {
        // Matches on the end of the text, because the message ends with the requested URL.
        return Host.within(3000, () -> lastMessage != null && lastMessage.endsWith(url));
    }

    @Test
    public void configIsReadFromTheJad() {
        Host.start(Host.JAD, "en");
        assertEquals(1, GmgSettings.gmgMode);
        assertEquals(0, GmgSettings.gmgType);
        assertEquals(1, GmgSettings.appState);
        assertEquals(1, GmgSettings.location);
        // The JAD gives only the three WAP URLs, so the fourth slot, which static mode opens,
        // stays null.
        assertArrayEquals(new String[] {"http://localhost/gmg/boot", "http://localhost/gmg/menu",
            "http://localhost/gmg/exit", null}, GmgSettings.urls);
        assertTrue(GmgSettings.imageAvailable);
    }

    @Test
    public void wapWithoutAllUrlsTurnsGmgOff() {
        // With a WAP URL missing from the JAD, GMG mode falls back to 0.
        Host.start(MISSING_URL, "en");
        assertEquals(0, GmgSettings.gmgMode);
    }

    @Test
    public void staticSlideshowKeepsGmgOn() {
        Host.start(STATIC_CLOSE, "en");
        assertEquals(2, GmgSettings.gmgMode);
        assertEquals(1, GmgSettings.gmgType);
        // In static mode the slideshow address is read into labels[4].
        assertEquals("http://localhost/gmg/slideshow", GmgSettings.labels[4]);
    }

    @Test
    public void textsFollowTheLanguage() {
        Host.start(Host.JAD, "en");
        assertEquals("Get more games?", GmgSettings.prompt);
        assertEquals("More Games", GmgSettings.labels[1]);
        assertEquals("The game will close.", GmgSettings.labels[2]);
        Host.start(Host.JAD, "fr");
        assertEquals("T\u00e9l\u00e9charger plus de jeux ?", GmgSettings.labels[0]);
        assertEquals("Plus de jeux", GmgSettings.labels[1]);
        // a fresh phone: nothing kept from the French start
        GmgSettings.prompt = null;
        GmgSettings.menuLabel = null;
        Host.start(Host.JAD, "de");
        assertEquals("More games?", GmgSettings.prompt);
        assertEquals("Games", GmgSettings.labels[1]);
    }

    @Test
    public void linkWithAppStateOpenGoesOn() throws InterruptedException {
        Host.start(Host.JAD, "en");
        // With gmgType 0 and location 1, the key opens urls[1], the menu URL.
        GameScreen.instance.keyPressed(Canvas.KEY_NUM5);
        assertTrue(requested("http://localhost/gmg/menu"));
        // With app state open, the game stays the current MIDlet after the request.
        assertEquals(79, Game.state);
        assertSame(Buzz.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void linkWithAppStateCloseEndsTheGame() throws InterruptedException {
        Host.start(STATIC_CLOSE, "en");
        // With gmgType 1 the key opens urls[3], which the test expects to be the slideshow
        // address.
        GameScreen.instance.keyPressed(Canvas.KEY_NUM5);
        assertTrue(requested("http://localhost/gmg/slideshow"));
        // With app state close, the request ends the MIDlet.
        assertNotSame(Buzz.instance, MIDletBridge.getCurrentMIDlet());
    }
}
