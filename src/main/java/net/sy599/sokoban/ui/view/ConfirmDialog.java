/*
 * Shows a message with OK and Cancel buttons and runs whichever Runnable was set for the pressed
 * button. The setters return the dialog so calls can be chained before show(). The close icon and
 * outside touches dismiss it without running either action, unless withButtons() turns those off.
 */
package net.sy599.sokoban.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.sy599.sokoban.R;

public final class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView messageView;
    private Button okButton, cancelButton;
    private Runnable positiveAction, negativeAction;
    private Activity activity;

    public ConfirmDialog(Context context) {
        super(context, R.style.Dialog);

        // The context must be an Activity, because actions are run through it; any other Context
        // fails this cast.
        activity = (Activity) context;
        setContentView(R.layout.dialog_z);
        setCanceledOnTouchOutside(true);

        messageView = findViewById(R.id.dialog_text);
        okButton = findViewById(R.id.dialog_ok);
        cancelButton = findViewById(R.id.dialog_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);
    }

    /**
     * Hides the close icon and blocks back-key and outside-touch cancelling, so only the two
     * buttons can close the dialog.
     */
    public final ConfirmDialog withButtons() {
        findViewById(R.id.dialog_close).setVisibility(View.INVISIBLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        return this;
    }

    public final ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public final ConfirmDialog setPositiveButton(String title, Runnable action) {
        okButton.setText(title);
        positiveAction = action;
        return this;
    }

    public final ConfirmDialog setNegativeButton(String title, Runnable action) {
        cancelButton.setText(title);
        negativeAction = action;
        return this;
    }

    @Override
    public final void onClick(View v) {
        // Every button dismisses first, close included. An action runs only for OK or Cancel, and
        // only when one was set. runOnUiThread runs it at once when already on the UI thread.
        dismiss();
        if (v.getId() == R.id.dialog_ok && positiveAction != null) {
            activity.runOnUiThread(positiveAction);

        } else if (v.getId() == R.id.dialog_cancel && negativeAction != null) {
            activity.runOnUiThread(negativeAction);
        }
    }
}
