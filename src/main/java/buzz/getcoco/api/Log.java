/*
 * Prints debug messages to standard output as "D/tag: message".
 */
package buzz.getcoco.api;

public final class Log {
    public static void d(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }
}
