/*
 * Grows a horizontal row of filter items one call at a time. Each item is a square thumbnail above
 * its name and is identified by its position in the row. A tap marks that item as the only
 * selected one, then reports its position and name to the callback. The same positions drive later
 * thumbnail replacement and selection changes.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// The editor's filter strip: a scrolling row of items, each a thumbnail over the filter's name.
public class TFilterListScrollView extends HorizontalScrollView {

    public interface FilterSelectListener {
        void filterSelected(int index, String name);
    }

    /**
     * Thumbnail side in dp, converted with rounding: at density 3.0 it is 150.5 truncated to 150
     * px, and at 1.5 it is 75.5 truncated to 75 px.
     */
    private static final int THUMB_SIZE_DP = 50;
    /**
     * Half-transparent white: alpha 0x80 over full RGB.
     */
    private static final int SELECTED_COLOR = 0x80FFFFFF;

    private LinearLayout container;
    private FilterSelectListener callback;

    public TFilterListScrollView(Context context) {
        super(context);
        init(context);
    }

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        addView(this.container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(FilterSelectListener callback) {
        this.callback = callback;
    }

    public void addFilterItem(Bitmap thumb, final String name) {
        // The index is the child count before this item is added, so items are numbered 0, 1, 2…
        // in the order added, and the click handler keeps that number.
        final int index = this.container.getChildCount();
        int thumbSize = (int) (THUMB_SIZE_DP * getResources().getDisplayMetrics().density + 0.5F);

        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(thumb);
        // The ImageView must stay the first child, because placeFilterItem finds it with
        // getChildAt(0).
        item.addView(imageView, new LinearLayout.LayoutParams(thumbSize, thumbSize));

        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        item.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking happens before the callback, so the callback already sees this item as
                // the only selected one.
                TFilterListScrollView.this.setItemSelected(index, true);
                TFilterListScrollView.this.callback.filterSelected(index, name);
            }
        });
        this.container.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // Replaces the thumbnail of the item at index.
    public void placeFilterItem(Bitmap thumb, int index) {
        LinearLayout item = (LinearLayout) this.container.getChildAt(index);
        ((ImageView) item.getChildAt(0)).setImageBitmap(thumb);
    }

    // Selecting an item unselects all others; unselecting touches only that item.
    public void setItemSelected(int index, boolean selected) {
        if (selected) {
            for (int i = 0; i < this.container.getChildCount(); i++) {
                markSelected(this.container.getChildAt(i), false);
            }
        }
        // Expects an index from 0 to the child count minus one, as numbered by addFilterItem.
        markSelected(this.container.getChildAt(index), selected);
    }

    /**
     * Does the same clearing as the first loop of setItemSelected, without marking anything
     * afterwards.
     */
    public void cancelSelected() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            markSelected(this.container.getChildAt(i), false);
        }
    }

    // The selected item gets a light background so the state is visible.
    private void markSelected(View item, boolean selected) {
        item.setSelected(selected);
        item.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }
}
