/*
 * Gives each command id the number that is sent and checked.
 */
package buzz.getcoco.api;

public interface CommandIdInterface {
    int getInt();
}
