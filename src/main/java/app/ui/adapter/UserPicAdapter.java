/*
 * Shows picture resources, each with a radio button, and allows one selection at a time.
 * PicClickListener stores the tapped position in selectedPosition and rebinds every row, so each
 * bind checks only the radio whose position matches. The array passed in is kept as pics, and a
 * null array gives no rows.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;

public class UserPicAdapter extends RecyclerView.Adapter {

    public Context context=null;
    public int[] pics=null;
    public LayoutInflater inflater;
    /**
     * -1 matches no position, so no radio is checked until the first tap.
     */
    public int selectedPosition=-1;

    public UserPicAdapter(int[] pics, Context context){
        this.pics=pics;
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }
    @Override
    public int getItemCount() {
        return pics ==null?0: pics.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicHolder picHolder=(PicHolder)holder;
        // Each entry is a drawable resource id passed to setImageResource.
        int pic=pics[position];
        picHolder.setPic(pic);
        // Set on every bind so a recycled holder carries its current position, not the one it was
        // created for.
        picHolder.selectRadio.setOnClickListener(new PicClickListener(this,position));
        // Both branches set the state explicitly because a recycled radio may still be checked
        // from its earlier row.
        if(position==selectedPosition){
            picHolder.selectRadio.setChecked(true);
        }
        else{
            picHolder.selectRadio.setChecked(false);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_pic_grid_item, parent, false);
        return new PicHolder(view);
    }

    public class PicHolder extends RecyclerView.ViewHolder{
        RelativeLayout contentRl;
        public ImageView picView;
        public RadioButton selectRadio;
        public PicHolder(View view){
            super(view);
            contentRl=(RelativeLayout) view.findViewById(R.id.item_root);
            picView=(ImageView)view.findViewById(R.id.pic_iv);
            selectRadio=(RadioButton)view.findViewById(R.id.select_rb);
        }
        public void setPic(int pic){
            picView.setImageResource(pic);
        }
    }
}
