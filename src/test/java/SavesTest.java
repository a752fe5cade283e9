/*
 * Boots the game before each test and checks that store 0 (profile) and store 1 (high scores) come
 * back after a save and load. Each test sets values, saves, zeroes them, loads, and asserts the
 * saved values again. It also checks that loading a deleted store changes nothing and that
 * quitting saves both stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class SavesTest {
    @Before
    public void start() {
        Host.start(Host.JAD, "en");
    }

    @Test
    public void bootShowsTheGameScreen() throws InterruptedException {
        assertNotNull(GameScreen.instance);
        // Polled because the screen may become current only after startApp has returned.
        assertTrue(Host.within(3000, () -> Display.getDisplay(Buzz.instance).getCurrent() == GameScreen.instance));
        assertSame(Buzz.instance, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void profileIsLoadedBack() {
        // Uses a negative best score and the last slots, [6][2] and index 3, to test the full
        // ranges.
        HighScores.profileFlag = true;
        Profile.totalScore = 123456;
        Profile.gamesPlayed = 42;
        Profile.bestScore = -7;
        Profile.playerName = "Bo";
        Profile.options[3] = 9;
        Profile.categoryScores[6][2] = 300;
        Profile.categoryTotals[6] = 900;
        GmgSettings.saveSettings(0);
        // Zeroed so only the load can bring the saved values back.
        HighScores.profileFlag = false;
        Profile.totalScore = 0;
        Profile.gamesPlayed = 0;
        Profile.bestScore = 0;
        Profile.playerName = "";
        Profile.options[3] = 0;
        Profile.categoryScores[6][2] = 0;
        Profile.categoryTotals[6] = 0;
        GmgSettings.loadSettings(0);
        assertTrue(HighScores.profileFlag);
        assertEquals(123456, Profile.totalScore);
        assertEquals(42, Profile.gamesPlayed);
        assertEquals(-7, Profile.bestScore);
        assertEquals("Bo", Profile.playerName);
        assertEquals(9, Profile.options[3]);
        assertEquals(300, Profile.categoryScores[6][2]);
        assertEquals(900, Profile.categoryTotals[6]);
    }

    @Test
    public void highScoresAndUnlocksAreLoadedBack() {
        // Fills the last cell of the names and scores tables and single cells of the other tables.
        HighScores.names[6][2] = "ZOEY";
        HighScores.scores[6][2] = 5000;
        HighScores.rounds[0][0] = 12;
        HighScores.times[3][1] = 61000;
        HighScores.unlocked[6] = true;
        GmgSettings.saveSettings(1);
        HighScores.names[6][2] = "";
        HighScores.scores[6][2] = 0;
        HighScores.rounds[0][0] = 0;
        HighScores.times[3][1] = 0;
        HighScores.unlocked[6] = false;
        GmgSettings.loadSettings(1);
        assertEquals("ZOEY", HighScores.names[6][2]);
        assertEquals(5000, HighScores.scores[6][2]);
        assertEquals(12, HighScores.rounds[0][0]);
        assertEquals(61000, HighScores.times[3][1]);
        assertTrue(HighScores.unlocked[6]);
        // A flag that was never set stays false after the load.
        assertFalse(HighScores.unlocked[5]);
    }

    @Test
    public void loadingADeletedStoreKeepsTheValues() {
        Profile.totalScore = 10;
        GmgSettings.saveSettings(0);
        // The test deletes store 0 under the name "BZP".
        assertTrue(GmgSettings.deleteStore("BZP"));
        Profile.totalScore = 20;
        // With no store to read, the load leaves the current value of 20 in place.
        GmgSettings.loadSettings(0);
        assertEquals(20, Profile.totalScore);
    }

    @Test
    public void quitSavesAndEndsTheMidlet() {
        Profile.totalScore = 77;
        HighScores.scores[0][0] = 88;
        // Quit calls destroyApp, which saves stores 0 and 1, then stops the music and clears
        // GameScreen.instance, which ends the screen loop.
        Game.quit();
        assertNotSame(Buzz.instance, MIDletBridge.getCurrentMIDlet());
        assertNull(GameScreen.instance);
        // Zeroed and reloaded to show the values came from the saves that quit made.
        Profile.totalScore = 0;
        HighScores.scores[0][0] = 0;
        GmgSettings.loadSettings(0);
        GmgSettings.loadSettings(1);
        assertEquals(77, Profile.totalScore);
        assertEquals(88, HighScores.scores[0][0]);
    }
}
