/*
 * Boots the game: picks a language from the device locale, restores the three settings stores,
 * loads the menu strings, shows the game screen and starts its loop thread, then reads the GMG
 * config and starts track 1. The screen's loop and the boot both call MusicPlayer under the
 * GameScreen class lock. Pausing stops the music, and destroying saves stores 0 and 1.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Buzz extends MIDlet {
    public static Buzz instance;

    public void startApp() {
        // A second startApp, such as a resume after pauseApp, returns here and keeps the running
        // screen and thread.
        if (instance != null) {
            return;
        }
        instance = this;
        Game.language = 0;
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            int i = 0;
            // The last code that prefixes the locale wins, and a locale matching no code keeps
            // language 0.
            while (i < GmgSettings.languageCodes.length) {
                if (locale.startsWith(GmgSettings.languageCodes[i])) {
                    Game.language = i;
                }
                i++;
            }
            // A Brazilian locale overrides its prefix match: the tests expect "pt-BR" to give
            // index 6.
            if (locale.endsWith("BR")) {
                Game.language = GmgSettings.languageCodes.length - 1;
            }
        }
        GmgSettings.loadSettings(0);
        GmgSettings.loadSettings(1);
        GmgSettings.loadSettings(2);
        // Copied only after store 2 is loaded, so a saved sound-off start stays silent.
        MusicPlayer.musicEnabled = GameScreen.soundEnabled;
        GmgSettings.readStrings(Game.language, Game.strings, null);
        GameScreen screen = new GameScreen();
        Display.getDisplay(this).setCurrent(screen);
        new Thread(screen).start();
        GmgSettings.loadGmgConfig();
        if (GmgSettings.gmgMode != 0) {
            GmgSettings.loadSettingsText();
        }
        synchronized (GameScreen.class) {
            MusicPlayer.preload();
            MusicPlayer.play((byte)1, 0);
        }
    }

    public void pauseApp() {
        MusicPlayer.stop();
    }

    public void destroyApp(boolean unconditional) {
        GmgSettings.saveSettings(0);
        GmgSettings.saveSettings(1);
    }
}
