/*
 * Builds and shows a configured ProgressDialog in one call; open holds the shared setup so a
 * subclass can pass in its own instance and get its own type back.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress dialog that a screen shows while it works.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, String message, boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
        return open(new LoadingDialog(context), message, indeterminate, cancelable, cancelListener, cancelOnTouchOutside);
    }

    /**
     * Generic in T so ProcessingDialog.show gets a ProcessingDialog back without a cast; every
     * setter runs before show, so the dialog appears already configured.
     */
    static <T extends LoadingDialog> T open(T dialog, String message, boolean indeterminate, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
