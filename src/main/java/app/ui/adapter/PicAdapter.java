/*
 * Shows a grid of image URIs, one cell per list element. A null element shows the camera icon
 * instead of a picture.
 */
package app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.landavel.antiobsession.R;

import java.util.List;

public class PicAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Uri> uris;

    public LayoutInflater inflater;


    public PicAdapter(List<Uri> uris, Context context, int mode) {
        this.uris = uris;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = inflater.inflate(R.layout.suggestion_pic_grid_item, parent, false);
        holder = new PicViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Uri uri=uris.get(position);

        ImageView icon=((PicViewHolder) holder).picView;

        // Both branches set an image, so a recycled cell never keeps the picture of the row it
        // showed before.
        if(uri!=null){
            icon.setImageURI(uri);
        }else
        {
            icon.setImageResource(R.mipmap.camera_icon);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid has no cells.
        return uris == null ? 0:uris.size();
    }

    /**
     * Keeps the cell's ImageView so binds avoid repeated lookups.
     */
    public class PicViewHolder extends  RecyclerView.ViewHolder {
        public ImageView picView;
        public PicViewHolder(View itemView) {
            super(itemView);
            picView=itemView.findViewById(R.id.pic_iv);
        }
    }
}
