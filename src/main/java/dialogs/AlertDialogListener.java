/*
 * Callbacks a dialog calls when the user cancels or confirms.
 */
package dialogs;

public interface AlertDialogListener {

    void onCancel();

    void onConfirm();
}
