/*
 * Carries what a date-picker confirmation needs: the owning SceneAdapter, the Context, whether the
 * start or end date is being picked, the scene record and the TextView to update, all fixed at
 * construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import app.callback.DatePickListener;
import app.model.ShortcutConfig;

public class DatePickCallback implements DatePickListener {
    public final SceneAdapter adapter;
    public final Context context;
    public final boolean isStart;
    public final ShortcutConfig sceneInfo;
    public final TextView targetView;
    public DatePickCallback(SceneAdapter adapter,Context context, boolean isStart, ShortcutConfig sceneInfo, TextView targetView) {
        this.adapter=adapter;
        this.context =context;
        this.isStart = isStart;
        this.sceneInfo = sceneInfo;
        this.targetView = targetView;
    }
}
