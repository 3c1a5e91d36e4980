/*
 * Feeds the filter strip by turning each item into a centred, padded TextView that shows that
 * item's name.
 */
package com.brinedor.starcamera.camera.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import unnamed.FilterItem;

/**
 * Adapter for the filter strip: each filter is shown as a TextView with its name.
 */
public class FilterAdapter extends ArrayAdapter<FilterItem> {

    public FilterAdapter(Context context, List<FilterItem> items) {
        // Resource id 0 is passed because getView builds its own views and never inflates one.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced.
        TextView textView = convertView instanceof TextView
                ? (TextView) convertView : new TextView(getContext());
        // 12 dp converted to pixels and truncated, so at density 2.0 this is 24 px and at 1.5 it
        // is 18 px.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getItem(position).name);
        return textView;
    }
}
