public final class Game {
    // en, fr and it share one file; de, es, pt and br have one each
    public static final String[] textFiles = {
        "/text.bin", "/text.bin", "/text.bin",
        "/text_de.bin", "/text_es.bin", "/text_pt.bin", "/text_br.bin"
    };
    public static int language;
    // sound on, sound off, exit
    public static String[] strings = new String[3];
    public static int state;

    public static void setState(int newState) {
        state = newState;
    }

    /**
     * Saving goes first, while the midlet is still alive.
     */
    public static void quit() {
        Buzz.instance.destroyApp(true);
        MusicPlayer.stop();
        // Clearing the screen makes its loop's step() return false, which ends that thread.
        GameScreen.instance = null;
        Buzz.instance.notifyDestroyed();
    }
}
