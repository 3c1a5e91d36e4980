/*
 * Builds, in code, a vertical, centred pair of an icon above a label; setData fills both from
 * resource ids and getText reads the label back.
 */
package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An item of the adjust bar: an icon over a label.
 */
public class AdjustButtomItemView extends LinearLayout {
    private ImageView iconView;
    private TextView labelView;

    public AdjustButtomItemView(Context context) {
        this(context, null);
    }

    /**
     * Children are created here rather than inflated, so both constructors yield the same two
     * views in the same order, icon first and label second.
     */
    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Both arguments are resource ids, which the views resolve themselves; they are not raw images
     * or text.
     */
    public void setData(int drawableRes, int stringRes) {
        iconView.setImageResource(drawableRes);
        labelView.setText(stringRes);
    }

    public CharSequence getText() {
        return labelView.getText();
    }
}
