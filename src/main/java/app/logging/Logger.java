package app.logging;

import java.security.AccessControlException;

import app.logging.impl.LoggerDefaults;
import app.logging.impl.StderrLogger;

public abstract class Logger {
    public static Logger instance;

    public static final Logger getLogger(Class clazz) {
        if (instance == null) {
            initLogger();
        }
        // Any configured Logger subclass is returned as is.
        Logger logger = instance;
        if (logger == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        return logger;
    }

    /**
     * The recheck under the lock keeps concurrent first calls from replacing an instance already
     * created.
     */
    public synchronized static void initLogger() {
        if (instance != null) {
            return;
        }

        String logger = null;

        try {
            // The "logger" system property, when set, overrides the default class name; the default
            // is read here, as its class fails to load when the default logger class is missing.
            logger = System.getProperty("logger");

            if (logger == null) {
                logger = LoggerDefaults.loggerName;
            }

            Class loggerClass = Class.forName(logger);
            instance = (Logger) loggerClass.newInstance();
        } catch (IllegalAccessException | InstantiationException | AccessControlException | ClassNotFoundException | NoClassDefFoundError el) {
            instance = new StderrLogger();
            instance.log("Could not instantiate logger " + logger + " using default");
        }
    }

    public abstract void log(Object message);

    public abstract void log(Object message, Throwable error);
}
