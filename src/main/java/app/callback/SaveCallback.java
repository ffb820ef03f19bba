/*
 * Implementers persist the record and report success as a boolean; saveShortcut may throw
 * JSONException, so callers handle both outcomes.
 */
package app.callback;

import app.model.ShortcutRecord;

import org.json.JSONException;

/**
 * Saves a shortcut record at position (-1 for a new one); returns whether it was saved.
 */
public interface SaveCallback {
    boolean saveShortcut(ShortcutRecord record, int position) throws JSONException;
}
