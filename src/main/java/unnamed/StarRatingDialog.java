/*
 * Builder collects a layout id, an optional binder and click listeners per view id; create then
 * inflates the layout, lets the binder fill it, wires each listener to its view and sets the view
 * as the content of a title-less Dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

// A title-less dialog built from a layout, used for the five-star rating prompt.
public class StarRatingDialog {

    public interface ViewBinder {
        void bindView(View view);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private ViewBinder viewBinder;
        /**
         * Keyed by view id, so a second listener for the same id replaces the first; LinkedHashMap
         * wires them in insertion order.
         */
        private final Map<Integer, DialogInterface.OnClickListener> clickListeners = new LinkedHashMap<>();
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setViewBinder(ViewBinder viewBinder) {
            this.viewBinder = viewBinder;
            return this;
        }

        public Builder setClickListener(int viewId, DialogInterface.OnClickListener listener) {
            this.clickListeners.put(viewId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Dialog create() {
            final Dialog dialog = new Dialog(this.context);
            // Must come before setContentView below, because requesting a window feature after the
            // content is set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout id must be set before create; with no parent given, the root's own layout
            // attributes are ignored.
            View view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
            // Not every dialog has a binder; the first rating dialog uses its layout as is.
            if (this.viewBinder != null) {
                this.viewBinder.bindView(view);
            }
            for (Map.Entry<Integer, DialogInterface.OnClickListener> entry : this.clickListeners.entrySet()) {
                final int viewId = entry.getKey();
                final DialogInterface.OnClickListener listener = entry.getValue();
                // findViewById returns null for an id that is missing from the layout, so every
                // registered id must exist or create throws a NullPointerException.
                view.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's id goes out as "which".
                        listener.onClick(dialog, viewId);
                    }
                });
            }
            dialog.setContentView(view);
            dialog.setCancelable(this.cancelable);
            return dialog;
        }
    }
}
