/*
 * Looks up the back button and the on/off switch of SceneHideAppActivity by id in the given root.
 * Both lookups are required, and unbind is empty.
 */
package com.landavel.antiobsession.activity.scene;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

public class SceneHideAppActivity_ViewBinding implements Unbinder {
    public SceneHideAppActivity_ViewBinding(SceneHideAppActivity target, View source) {
        target.back_iv = Utils.findRequiredViewAsType(source, R.id.back_iv, "field 'back_iv'", ImageView.class);
        target.on_off_iv = Utils.findRequiredViewAsType(source, R.id.on_off_iv, "field 'on_off_iv'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
