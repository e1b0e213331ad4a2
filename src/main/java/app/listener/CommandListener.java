package app.listener;

import app.cursor.ScheduleCursor;

/**
 * Listener that responds to commands
 */
public interface CommandListener extends Listener {
    /**
     * Options object to determine behavior of the command.
     */
    interface Options {
    }

    /**
     * Handles a command with the given options
     * @param cursor data the command works on
     * @param options Options to be used by the command
     */
    void onCommand(ScheduleCursor cursor, Options options);
}
