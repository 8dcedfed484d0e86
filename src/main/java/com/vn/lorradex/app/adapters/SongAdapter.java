/*
 * Binds Track items into rows of the song_item layout and passes row taps to an optional listener.
 * getView refills a recycled row when one is given and looks up its child views through
 * ViewHolder. It fills in the title, the playback count and the formatted duration, then either
 * starts an artwork load with the gift-icon options or shows the bundled icon. Each click reads
 * the listener field when it fires, so the listener can be set or replaced at any time.
 */
package com.vn.lorradex.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vn.lorradex.app.R;
import com.vn.lorradex.app.controller.ImageLoader;
import com.vn.lorradex.app.controller.ViewHolder;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.utils.FormatterUtils;
import com.vn.lorradex.app.views.RoundedImageView;

public class SongAdapter extends BaseItemAdapter<Track> {

    /**
     * Read only when a row is tapped, so while it is null, taps do nothing.
     */
    private OnItemSongClickListener listener;

    public void setListener(OnItemSongClickListener listener) {
        this.listener = listener;
    }

    public SongAdapter(Context context) {
        super(context, R.layout.song_item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when there is no recycled one; otherwise an old row is
            // refilled, so every view below must be set again on each call.
            convertView = LayoutInflater.from(getContext()).inflate(getResource(), null);
        }
        final Track item = getItem(position);
        TextView txtSongName = (TextView) ViewHolder.getView(convertView, R.id.txtSongName);
        final TextView txtArtist = (TextView) ViewHolder.getView(convertView, R.id.txtArtist);
        final TextView txtTime = (TextView) ViewHolder.getView(convertView, R.id.txtTime);
        final RoundedImageView icon = (RoundedImageView) ViewHolder.getView(convertView, R.id.listViewLeftIcon);
        txtSongName.setText(item.getTitle());
        // The artist line shows the playback count, and a count of zero shows the "unknown" string
        // instead of "0".
        if (item.getPlayback_count() != 0) {
            txtArtist.setText(item.getPlayback_count() + "");
        } else {
            txtArtist.setText(getContext().getResources().getText(R.string.unknown));
        }
        // A zero duration hides the time with INVISIBLE rather than GONE, so the view keeps its
        // space and rows stay aligned.
        if (item.getDuration() != 0) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(FormatterUtils.formatterTime(item.getDuration()));
        } else txtTime.setVisibility(View.INVISIBLE);
        // A new listener is attached on each bind so that a recycled row reports the item and
        // position it now shows, not the ones it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClickListen(item, position);
                }
            }
        });
        // An empty URL and the literal text "null" both fall back to the bundled icon; this branch
        // also clears artwork that a recycled row showed for another track.
        if (!TextUtils.isEmpty(item.getArtwork_url()) && !item.getArtwork_url().equals("null")) {
            try {
                Log.d("NEXTS", "images " + item.getArtwork_url());
                // The gift-icon options show a placeholder while loading and on failure; errors
                // thrown by the call are printed and the row still returns.
                ImageLoader.displayImage(item.getArtwork_url(), icon, ImageLoader.getDisplayIconGift());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            icon.setImageResource(R.drawable.icon);
        }
        return convertView;
    }

    public interface OnItemSongClickListener {
        void onItemClickListen(Track track, int position);
    }
}
