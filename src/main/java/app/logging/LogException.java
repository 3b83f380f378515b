/*
 * Unchecked exception whose no-argument form prints its own stack trace as soon as it is
 * constructed.
 */
package app.logging;

public class LogException extends RuntimeException {
    public LogException() {
        printStackTrace();
    }

    public LogException(String message) {
        super(message);
    }
}
