package com.landavel.antiobsession.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.landavel.antiobsession.R;

/**
 * Binds views under a SceneFragment root. unbind() clears nothing, so base_scene_gv stays set on
 * the fragment after unbinding.
 */
public class SceneFragment_ViewBinding implements Unbinder {
    public SceneFragment_ViewBinding(SceneFragment fragment, View view) {
        super();
        // The view is looked up so that a missing id fails early; it is not kept on the fragment.
        RecyclerView useSceneGv = Utils.findRequiredViewAsType(view, R.id.use_scene_gv, "field 'use_scene_gv'", RecyclerView.class);
        fragment.base_scene_gv = Utils.findRequiredViewAsType(view, R.id.base_scene_gv, "field 'base_scene_gv'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
