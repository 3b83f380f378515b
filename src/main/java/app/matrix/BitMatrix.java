/*
 * Fixed-size grid of byte cells stored row by row, with accessors taking x before y and a text
 * dump that prints one row per line.
 */
package app.matrix;

public final class BitMatrix {
    // Indexed as bits[y][x]
    public final byte[][] bits;
    public final int width;
    public final int height;

    public BitMatrix(int width, int height) {
        bits = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return bits[y][x];
    }

    @Override
    public String toString() {

        StringBuilder resultBuilder = new StringBuilder(width * height * 2 + 2);

        for (int y = 0; y < height; y++) {

            for (int x = 0; x < width; x++) {

                byte xyVal = bits[y][x];
                switch (xyVal) {
                    case 0:
                        resultBuilder.append(" 0");
                        break;
                    case 1:
                        resultBuilder.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two blanks, so a row holding 1 and 5
                    // renders as " 1  ".
                    default:
                        resultBuilder.append("  ");
                        break;
                }
            }
            resultBuilder.append('\n');
        }
        return resultBuilder.toString();
    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low eight bits: 257 is stored as 1, and 255 becomes -1, which
        // toString shows as blank.
        bits[y][x] = (byte) value;
    }

    public void set(int x, int y, boolean value) {
        bits[y][x] = (byte) (value ? 1 : 0);
    }
}
