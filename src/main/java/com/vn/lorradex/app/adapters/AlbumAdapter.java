/*
 * Fills each album row with the album's name and its artwork, which ImageLoader loads from the
 * album's artwork address, and turns a tap on the row into a call to the listener. BaseItemAdapter
 * supplies the row layout, and ViewHolder keeps each row's child lookups, so a recycled row needs
 * no new findViewById.
 */
package com.vn.lorradex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.lorradex.app.R;
import com.vn.lorradex.app.controller.ImageLoader;
import com.vn.lorradex.app.controller.ViewHolder;
import com.vn.lorradex.app.objects.Album;

/**
 * Binds Album rows into R.layout.album_item and passes row taps to an optional listener.
 */
public class AlbumAdapter extends BaseItemAdapter<Album> {

    /**
     * Read when a row is tapped, not when it is bound, so a listener set after the list is shown
     * still gets taps; while it is null, taps do nothing.
     */
    private OnItemClickListener listener;

    public AlbumAdapter(Context context) {
        super(context, R.layout.album_item);
    }

    public void setOnItemClickListen(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getResource(), null);
        }
        final Album item = getItem(position);
        TextView txtAlbumName = (TextView) ViewHolder.getView(convertView, R.id.txtAlbumName);
        ImageView imvArtwork = (ImageView) ViewHolder.getView(convertView, R.id.imvArtwork);
        txtAlbumName.setText(item.getName());
        ImageLoader.displayImage(item.getArtwork_url(), imvArtwork);
        // Replaced on every bind, so a recycled row reports the album and position it shows now,
        // not the ones it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickListen(item, position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClickListen(Album album, int position);
    }
}
