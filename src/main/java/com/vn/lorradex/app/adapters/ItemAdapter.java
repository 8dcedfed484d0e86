/*
 * Fills each drawer row with a MenuItem's title and icon and reports a tap on the row to the
 * listener set through setOnItemClickListen. ViewHolder keeps each row's child lookups, so
 * rebinding a recycled row finds its views without searching again.
 */
package com.vn.lorradex.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vn.lorradex.app.R;
import com.vn.lorradex.app.controller.ViewHolder;
import com.vn.lorradex.app.objects.MenuItem;

/**
 * Drawer menu rows with a title and an icon. A tap reports the row's position in this adapter,
 * which leaves out the list's header.
 */
public class ItemAdapter extends BaseItemAdapter<MenuItem> {

    /**
     * Read at tap time, not at bind time; null means taps are ignored.
     */
    private OnItemClickListener listener;

    public ItemAdapter(Context context) {
        super(context, R.layout.menu_item);
    }

    public void setOnItemClickListen(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getResource(), null);
        }
        final MenuItem item = getItem(position);
        TextView txtTitle = (TextView) ViewHolder.getView(convertView, R.id.txtTitle);
        ImageView imvIcon = (ImageView) ViewHolder.getView(convertView, R.id.imvIcon);
        txtTitle.setText(item.getTitle());
        // The icon int goes straight to setImageResource, so a MenuItem must hold a drawable
        // resource id.
        imvIcon.setImageResource(item.getIcon());
        // Set again on each bind so that a recycled row reports its current item and position.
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
        void onItemClickListen(MenuItem itemInfo, int position);
    }
}
