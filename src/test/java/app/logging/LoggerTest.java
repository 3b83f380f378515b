package app.logging;

import static org.junit.Assert.assertTrue;

import app.logging.impl.StderrLogger;

import org.junit.Test;

/** Without its default logger class on the classpath, the logger falls back to stderr. */
public class LoggerTest {

    @Test
    public void aMissingDefaultLoggerFallsBackToStderr() {
        assertTrue(Logger.getLogger(LoggerTest.class) instanceof StderrLogger);
    }
}
