/*
 * Builds a dialog from a layout with two buttons that each dismiss it and then call one listener
 * method. The constructor is private, so Builder is the only way to make one. setListener must be
 * called before create, because the clicks call the listener without a check.
 */
package ph.talrolor.videocrop.customview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import ph.talrolor.videocrop.R;

/** Asks before leaving the app: stay (onCancel) or exit (onFinish). */
public class ExitDialog extends Dialog {
    private ExitDialog(Activity activity, final ExitDialogListener listener) {
        super(activity);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.btnStay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancel();
            }
        });
        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onFinish();
            }
        });
    }

    /**
     * Keeps the activity and listener until create passes both to the dialog.
     */
    public static class Builder {
        private final Activity activity;
        private ExitDialogListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setListener(ExitDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ExitDialog create() {
            return new ExitDialog(activity, listener);
        }
    }
}
