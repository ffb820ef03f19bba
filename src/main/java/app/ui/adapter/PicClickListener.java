/*
 * Stores the tapped picture's position as selectedPosition and rebinds all rows, so UserPicAdapter
 * leaves only that row's radio button checked.
 */
package app.ui.adapter;

import android.view.View;

public class PicClickListener implements View.OnClickListener {
    public final  UserPicAdapter adapter;
    public final int position;
    public PicClickListener( UserPicAdapter adapter,int position){
        this.adapter=adapter;
        this.position=position;
    }
    @Override
    public void onClick(View view) {
        adapter.selectedPosition=position;
        adapter.notifyDataSetChanged();
    }
}
