import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable {
    public static GameScreen instance;
    public static boolean soundEnabled = true;

    public GameScreen() {
        // A new screen replaces this one, so the earlier screen's loop ends on its next step.
        instance = this;
    }

    /**
     * The loop ticks about every 100 ms. An interrupt only shortens one sleep and does not end the
     * loop.
     */
    public void run() {
        while (step()) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    // The loop, the keys and the boot call MusicPlayer under this class's lock, so that a play()
    // is not lost to an update() running beside it; false once the game has quit or a new screen
    // has taken over.
    private boolean step() {
        synchronized (GameScreen.class) {
            if (instance != this) {
                return false;
            }
            MusicPlayer.update();
            return true;
        }
    }

    protected void paint(Graphics g) {
        int lineHeight = g.getFont().getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        // Entry 0 or 1 of Game.strings is shown to match the current sound state.
        g.drawString("* " + Game.strings[soundEnabled ? 0 : 1], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("# " + Game.strings[2], 0, lineHeight, Graphics.TOP | Graphics.LEFT);
        if (GmgSettings.gmgMode != 0) {
            g.drawString("5 " + GmgSettings.labels[1], 0, lineHeight * 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_STAR) {
            synchronized (GameScreen.class) {
                // musicEnabled is always set to the same value as soundEnabled, under the same
                // lock as the loop.
                soundEnabled = !soundEnabled;
                MusicPlayer.musicEnabled = soundEnabled;
                if (soundEnabled) {
                    MusicPlayer.play((byte)1, 0);
                } else {
                    MusicPlayer.stop();
                }
            }
            // This runs outside the lock and stores the new sound setting for the next start.
            GmgSettings.saveSettings(2);
        } else if (keyCode == KEY_POUND) {
            Game.quit();
        } else if (GmgSettings.gmgMode != 0 && (keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE)) {
            // the WAP URLs stand for the locations Boot, Menu and Exit; Static has GMG-URLT only
            GmgSettings.openUrl(GmgSettings.urls[GmgSettings.gmgType == 0 ? GmgSettings.location : 3]);
        }
    }
}
