package com.vn.lorradex.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter that keeps its row layout for the subclasses' getView.
 */
public class BaseItemAdapter<T> extends ArrayAdapter<T> {
    private int resource;

    public BaseItemAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    public int getResource() {
        return resource;
    }
}
