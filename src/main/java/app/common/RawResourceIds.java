/*
 * Declares a single compile-time int constant, my_ca, and nothing else.
 */
package app.common;

public final class RawResourceIds {
    public static final int my_ca = 2131755008;
}
