package com.brinedor.starcamera.commonview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.brinedor.starcamera.camera.adapter.FilterAdapter;

import unnamed.FilterItem;

/**
 * A horizontal strip of the filter adapter's items. One item is current (marked selected, with a
 * grey background); taps, id selection and next/previous all report through
 * OnFilterClickListener.
 */
public class FilterListView extends HorizontalScrollView {

    public interface OnFilterClickListener {
        void onFilterClicked(int position, FilterItem item, boolean isCenter);
    }

    private final LinearLayout row;
    private FilterAdapter adapter;
    private OnFilterClickListener listener;
    // position 0 is the "original" filter
    private int currentPosition = 0;

    public FilterListView(Context context) {
        this(context, null);
    }

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View itemView = adapter.getView(i, null, row);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(position);
                }
            });
            row.addView(itemView);
        }
        markCurrent();
    }

    public void setCommonListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public void setItemSelectedById(int id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).id == id) {
                select(i);
                return;
            }
        }
    }

    public void nextOneSelected(boolean next) {
        int position = currentPosition + (next ? 1 : -1);
        if (position >= 0 && position < adapter.getCount()) {
            select(position);
        }
    }

    /** Scrolls so the current item sits in the middle of the strip, as far as the strip allows. */
    public void scrolltoCurrentItem() {
        View itemView = row.getChildAt(currentPosition);
        if (itemView != null) {
            scrollTo(itemView.getLeft() - (getWidth() - itemView.getWidth()) / 2, 0);
        }
    }

    // Reports the item as tapped (isCenter when it is already current), then makes it current.
    private void select(int position) {
        boolean isCenter = position == currentPosition;
        if (listener != null) {
            listener.onFilterClicked(position, adapter.getItem(position), isCenter);
        }
        currentPosition = position;
        markCurrent();
    }

    private void markCurrent() {
        for (int i = 0; i < row.getChildCount(); i++) {
            View itemView = row.getChildAt(i);
            itemView.setSelected(i == currentPosition);
            itemView.setBackgroundColor(i == currentPosition ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
