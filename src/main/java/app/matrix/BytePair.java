/*
 * Pairs two byte arrays, keeping the references that were passed in.
 */
package app.matrix;

public final class BytePair {
    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
