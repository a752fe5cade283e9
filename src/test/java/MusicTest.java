/*
 * Boots the game before each test and checks MusicPlayer through it: the intro starts at boot, a
 * delayed play waits its time, pausing closes and drops the player, and the star key turns music
 * off and on. The after-test step turns sound back on because these flags are static and would
 * carry into the next boot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MusicTest {
    @Before
    public void start() {
        Host.start(Host.JAD, "en");
    }

    @After
    public void soundBackOn() {
        GameScreen.soundEnabled = true;
        MusicPlayer.musicEnabled = true;
    }

    /**
     * True only while the track's player slot holds a player in the STARTED state.
     */
    private static boolean playing(int track) {
        Player player = MusicPlayer.players[track];
        return player != null && player.getState() == Player.STARTED;
    }

    @Test
    public void introPlaysFromTheStart() throws InterruptedException {
        assertTrue(Host.within(3000, () -> playing(1)));
        assertEquals(1, MusicPlayer.currentTrack);
    }

    @Test
    public void delayedTrackStartsWhenItsTimeComes() throws InterruptedException {
        assertTrue(Host.within(3000, () -> playing(1)));
        long asked = System.currentTimeMillis();
        // Takes the class lock that the screen loop holds while it updates, so the loop's update
        // cannot interleave with these calls.
        synchronized (GameScreen.class) {
            MusicPlayer.stop();
            MusicPlayer.play((byte)7, 2000);
        }
        // Halfway through the 2000 ms delay the track must not have started yet.
        Thread.sleep(1000);
        assertFalse(playing(7));
        assertTrue(Host.within(4000, () -> playing(7)));
        // Measured from before play(), so the track cannot have started early.
        assertTrue(System.currentTimeMillis() - asked >= 2000);
    }

    @Test
    public void pauseClosesTheTrackAndDropsItsPlayer() throws InterruptedException {
        assertTrue(Host.within(3000, () -> playing(1)));
        Player intro = MusicPlayer.players[1];
        Buzz.instance.pauseApp();
        assertEquals(Player.CLOSED, intro.getState());
        assertNull(MusicPlayer.players[1]);
    }

    @Test
    public void soundKeyTurnsMusicOffAndPlayDoesNothing() throws InterruptedException {
        assertTrue(Host.within(3000, () -> playing(1)));
        Player intro = MusicPlayer.players[1];
        GameScreen.instance.keyPressed(Canvas.KEY_STAR);
        assertFalse(MusicPlayer.musicEnabled);
        assertEquals(Player.CLOSED, intro.getState());
        // With music off, play creates no player for the track.
        MusicPlayer.play((byte)7, 0);
        Thread.sleep(500);
        assertNull(MusicPlayer.players[7]);
        GameScreen.instance.keyPressed(Canvas.KEY_STAR);
        assertTrue(Host.within(3000, () -> playing(1)));
    }

    @Test
    public void soundSettingIsLoadedAtTheNextStart() {
        GameScreen.instance.keyPressed(Canvas.KEY_STAR);
        // Set back to true so the assertions show that the next boot loads the saved off state.
        GameScreen.soundEnabled = true;
        Buzz midlet = Buzz.instance;
        // Cleared so startApp does not return early on a set instance.
        Buzz.instance = null;
        midlet.startApp();
        assertFalse(GameScreen.soundEnabled);
        assertFalse(MusicPlayer.musicEnabled);
    }
}
