/*
 * Holds a process-wide debug flag, written through a static setter.
 */
package unnamed;

public class AppSettings {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
