/*
 * Shows the scene choices as a three-column grid: the shortcut-key and lose-lock scenes always,
 * plus the back-home scene when MyApplication.instance.defaultSceneEnabled is set. Taps on grid
 * items reach SceneItemClickHandler through a touch listener on the RecyclerView, not through
 * onClick.
 */
package com.landavel.antiobsession.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;

import app.ui.adapter.SceneGridAdapter;
import app.ui.SceneItemClickHandler;

import java.util.ArrayList;
import java.util.List;

public class SceneFragment extends Fragment implements View.OnClickListener {
    public TextView titleTv;
    @BindView(R.id.base_scene_gv)
    public RecyclerView base_scene_gv;
    public SceneGridAdapter sceneAdapter;
    public List<String> sceneNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        ButterKnife.bind(this, view);
        // The list order is the grid order: shortcut-key, then lose-lock, then back-home if
        // enabled, giving two or three items.
        sceneNames = new ArrayList<String>();
        sceneNames.add(getResources().getString(R.string.scene_shortcut_key_setting_txt));
        sceneNames.add(getResources().getString(R.string.scene_lose_lock_setting_txt));
        boolean defaultSceneEnable = MyApplication.instance.defaultSceneEnabled;
        if (defaultSceneEnable) {
            sceneNames.add(getResources().getString(R.string.scene_back_home_setting_txt));
        }
        // findViewById sets the same field that ButterKnife bound above.
        base_scene_gv = view.findViewById(R.id.base_scene_gv);
        base_scene_gv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        sceneAdapter = new SceneGridAdapter(sceneNames, getContext(), 0);
        base_scene_gv.setAdapter(sceneAdapter);
        titleTv = view.findViewById(R.id.title_tv);
        // devType 2 uses the my_rule_title text; any other value uses main_scene_fragment_title.
        titleTv.setText(MyApplication.instance.devType == 2 ? R.string.my_rule_title
                : R.string.main_scene_fragment_title);
        // Item taps are detected by touch on base_scene_gv, and the handler receives both this
        // fragment and the grid.
        base_scene_gv.addOnItemTouchListener(new SceneItemClickHandler(this, base_scene_gv));
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
