/*
 * Shows an indeterminate progress dialog whose title and message live in the fragment's arguments
 * Bundle. Setters write the Bundle first and then update the dialog if one exists. They therefore
 * work both before the dialog is created and while it is showing; onCreateDialog reads the same
 * Bundle.
 */
package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The please-wait dialog: an indeterminate spinner with a title and a message. Title and message
 * are kept in the arguments, so they may be set before the dialog is shown and survive
 * recreation.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "Title";
    private static final String ARG_MESSAGE = "Message";
    private static final String ARG_MESSAGE_TEXT = "MessageText";

    public ProgressDialogFragment() {
        // Created here so that the setters can write into it before the fragment is shown.
        setArguments(new Bundle());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setTitle(getTitle());
        dialog.setMessage(getMessage());
        return dialog;
    }

    public void setTitle(int titleId) {
        getArguments().putInt(ARG_TITLE, titleId);
        ProgressDialog dialog = (ProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setTitle(getTitle());
        }
    }

    public void setMessage(int messageId) {
        getArguments().putInt(ARG_MESSAGE, messageId);
        // A message is either a resource id or text. Each setter removes the other key, because
        // getMessage prefers the id whenever it is non-zero.
        getArguments().remove(ARG_MESSAGE_TEXT);
        updateMessage();
    }

    public void setMessage(String message) {
        getArguments().putString(ARG_MESSAGE_TEXT, message);
        getArguments().remove(ARG_MESSAGE);
        updateMessage();
    }

    private void updateMessage() {
        ProgressDialog dialog = (ProgressDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(getMessage());
        }
    }

    private CharSequence getTitle() {
        int titleId = getArguments().getInt(ARG_TITLE);
        // An id of 0, the Bundle's default when no title was set, gives no title.
        return titleId != 0 ? getActivity().getText(titleId) : null;
    }

    private CharSequence getMessage() {
        int messageId = getArguments().getInt(ARG_MESSAGE);
        // With neither key set this returns null, so no message is shown.
        return messageId != 0 ? getActivity().getText(messageId) : getArguments().getString(ARG_MESSAGE_TEXT);
    }
}
