import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Starts Buzz in MicroEmulator without a window, in this JVM, as a fresh boot.
public final class Host {
    public static final String JAD = "Buzz.jad";

    public static void start(String jad, String locale) {
        // This is set before the boot because startApp reads the locale only once.
        System.setProperty("microedition.locale", locale);
        // Without this, the guard in startApp would return and the old state would stay.
        Buzz.instance = null;
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "Buzz"});
    }

    // Whether the condition comes true within the given time.
    public static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once, even when millis is zero, and then every 20 ms.
        while (!condition.getAsBoolean()) {
            // The deadline can be passed by up to one poll before false is returned.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
