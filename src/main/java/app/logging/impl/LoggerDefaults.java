/*
 * Loads one fixed logger class once in a static initializer, caches it in loaderClass and exposes
 * its name; a missing class surfaces as NoClassDefFoundError.
 */
package app.logging.impl;

public class LoggerDefaults {
    public static Class loaderClass;
    public static final String loggerName;

    static {
        Class clazz = loaderClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("common.log.SimpleLogger");
            } catch (ClassNotFoundException el) {
                throw new NoClassDefFoundError(el.getMessage());
            }
            loaderClass = clazz;
        }
        loggerName = clazz.getName();
    }
}
