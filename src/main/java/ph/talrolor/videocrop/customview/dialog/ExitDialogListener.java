package ph.talrolor.videocrop.customview.dialog;

/**
 * Receives ExitDialog's choice; each method runs after the dialog has been dismissed.
 */
public interface ExitDialogListener {
    void onCancel();

    void onFinish();
}
