/*
 * Same dialog as LoadingDialog under the editor's name; show builds a ProcessingDialog and hands
 * it to the inherited open, which configures it, shows it and returns it typed as
 * ProcessingDialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The editor's name for LoadingDialog.
 */
public class ProcessingDialog extends LoadingDialog {
    public ProcessingDialog(Context context) {
        super(context);
    }

    public static ProcessingDialog show(Context context, String message, boolean indeterminate, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener, boolean cancelOnTouchOutside) {
        return open(new ProcessingDialog(context), message, indeterminate, cancelable, cancelListener, cancelOnTouchOutside);
    }
}
