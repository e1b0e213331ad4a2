package app.dimmer2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simplified Dialog that allows you to create an {@link AlertDialog} using the same fragment lifecycle
 * as a regular Fragment. It can also be used in any context that a regular Fragment can.
 *
 * Override {@link #onCreateFormView} to supply the layout, and {@link #onViewCreated}
 * to set up event listeners.
 */
public abstract class BaseFormDialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The same builder path supplies the form view, so subclasses override buildDialog to add
        // buttons or a title while keeping the form.
        return buildDialog(savedInstanceState).create();
    }
    protected abstract View onCreateFormView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        // A null container is passed because a dialog view has no parent yet; onViewCreated is
        // called here by hand since the framework only calls it for views returned from
        // onCreateView.
        View v = onCreateFormView(LayoutInflater.from(getActivity()), null, savedInstanceState);
        onViewCreated(v, savedInstanceState);
        return new AlertDialog.Builder(getActivity())
                .setView(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when getShowsDialog() is true so the form is not inflated twice, once here and once in
        // buildDialog.
        return getShowsDialog() ? null : onCreateFormView(inflater, container, savedInstanceState);
    }
}
