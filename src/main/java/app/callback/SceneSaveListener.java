/*
 * Implementers get both times as strings plus a checked flag, return whether saving succeeded, and
 * may throw JSONException.
 */
package app.callback;

import org.json.JSONException;

/**
 * Saves a scene with its start and end time.
 */
public interface SceneSaveListener {
    boolean saveScene(String startTime, String endTime, boolean isChecked) throws JSONException;
}
