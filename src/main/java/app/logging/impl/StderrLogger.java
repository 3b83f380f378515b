/*
 * Logger that writes each message to standard error after a "Warning:  " prefix; the two-argument
 * form also prints the throwable's stack trace, and setting quiet suppresses both.
 */
package app.logging.impl;

import app.logging.Logger;

public class StderrLogger extends Logger {
    public boolean quiet = false;

    @Override
    public void log(Object message) {
        if (!this.quiet) {
            System.err.print("Warning:  ");
            System.err.println(message);
        }
    }

    @Override
    public void log(Object message, Throwable error) {
        if (!this.quiet) {
            System.err.print("Warning:  ");
            System.err.println(message);
            error.printStackTrace();
        }
    }
}
