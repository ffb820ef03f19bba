/*
 * Keeps a final reference to one FeedbackRequest, set once at construction.
 */
package app.net;

public final class GroupHolder {
    public final FeedbackRequest group;

    public GroupHolder(FeedbackRequest group) {
        this.group = group;
    }
}
