/*
 * Holds a title and a body; only the body has a getter.
 */
package app.model;

public class Notice {
    public String title;
    public String body;

    public String getBody() {
        return body;
    }
}
