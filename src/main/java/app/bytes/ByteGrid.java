/*
 * Holds a fixed width-by-height grid of bytes in a row-major array, read and written through (x,
 * y) accessors and rendered as text with one line per row.
 */
package app.bytes;

/**
 * A grid of byte cells, addressed as (x, y) and stored row by row.
 */
public final class ByteGrid {

    public final byte[][] cells;
    public final int width, height;

    public ByteGrid(int width, int height) {
        this.cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return cells[y][x];
    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low 8 bits: set(0, 0, 257) stores 1, which toString then prints
        // as a 1 cell.
        cells[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        cells[y][x] = (byte) (bit ? 1 : 0);
    }

    /** Prints 0 and 1 cells as digits, any other value as blank. */
    @Override
    public String toString() {
        // Each cell appends two characters; the builder grows past this estimate for the per-row
        // newlines when height exceeds 2.
        final StringBuilder sb = new StringBuilder((2*width*height)+2);
        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                switch (cells[y][x]) {
                    case 0:
                        sb.append(" 0");
                        break;
                    case 1:
                        sb.append(" 1");
                        break;
                    default:
                        sb.append("  ");
                        break;
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
