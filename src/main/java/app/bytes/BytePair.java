package app.bytes;

/**
 * A pair of byte arrays.
 */
public final class BytePair {

    /**
     * Both arrays are stored as given, not copied, so callers share them with the pair.
     */
    public final byte[] first;
    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }
}
