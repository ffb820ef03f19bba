/*
 * Pairs an integer code with a label string, both held in public mutable fields.
 */
package app.model;

public class CodeLabel {
    public int code;
    public String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
