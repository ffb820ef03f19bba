/*
 * Holds the feedback screen's activity as a FeedbackRequest.FeedbackActivityCallback; only the
 * constructor is shown.
 */
package app.setting.listener;

import com.landavel.antiobsession.activity.setting.SuggestionsFeedbackActivity;

import app.net.FeedbackRequest;

public class FeedbackActivityHolder implements FeedbackRequest.FeedbackActivityCallback {
    public final SuggestionsFeedbackActivity activity;

    public FeedbackActivityHolder(SuggestionsFeedbackActivity activity) {
        this.activity=activity;
    }
}
