/*
 * Builds, once per view, a horizontal row with one button for each entry of a fixed type/label
 * table, in table order, inside a horizontal scroller. All the buttons share one click listener,
 * which reports the tapped button's type to the callback.
 */
package com.wantu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import unnamed.ShareActionCallback;

// A scrolling row of share buttons, one per share target; a tap reports the target's type.
public class ShareScrollView extends HorizontalScrollView {

    // Each type with the word its button shows.
    private static final String[][] SHARE_ITEMS = {
            {"SHARE_FB", "Facebook"},
            {"SHARE_FB_MESSAGE", "Messenger"},
            {"SHARE_QQ", "QQ"},
            {"SHARE_WECHAT", "WeChat"},
            {"SHARE_TIMELINE", "Moments"},
            {"SHARE_SINA", "Weibo"},
            {"SHARE_TWITTER", "Twitter"},
            {"SHARE_TUMBLR", "Tumblr"},
            {"SHARE_TALK", "KakaoTalk"},
            {"SHARE_LINE", "LINE"},
            {"SHARE_INSTAGRAM", "Instagram"},
    };

    /**
     * Read on each tap rather than at construction, so setCallback can come after the buttons
     * exist.
     */
    private ShareActionCallback callback;

    public ShareScrollView(Context context) {
        super(context);
        init(context);
    }

    public ShareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the first string of the button's table entry; the second argument
                // is always null here.
                ShareScrollView.this.callback.onShareAction((String) view.getTag(), null);
            }
        };
        // item[0] is the type carried as the tag, and item[1] is the visible label.
        for (String[] item : SHARE_ITEMS) {
            Button button = new Button(context);
            button.setText(item[1]);
            button.setTag(item[0]);
            button.setOnClickListener(clickListener);
            row.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // A wrap-content width lets the row grow past the view's width, which is what makes it
        // scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCallback(ShareActionCallback callback) {
        this.callback = callback;
    }
}
