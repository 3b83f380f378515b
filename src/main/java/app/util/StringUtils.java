/*
 * Wraps + concatenation and StringBuilder creation. concat(String), builder and newBuilder all
 * return the same kind of new builder.
 */
package app.util;

/**
 * String building helpers: the builders start a StringBuilder with the given text.
 */
public class StringUtils {

    public static StringBuilder concat(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder appendToBuilder(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    /**
     * Appends to the builder it is given, so the caller's builder is changed as well. For example,
     * a builder holding "a" with "b" and "c" ends as "abc".
     */
    public static String appendAll(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
