/*
 * Plain holder for two mutable int values, set by its constructor.
 */
package app.event;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
