/*
 * Last step of a successful flow: it hands the completed value to onConfirmed, either at once or
 * after the user acknowledges a non-cancelable dialog.
 */
package com.dradavel.haoyunlai.account.task;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * ConfirmState is shown after <code>ProgressState</code> receives the success message
 * and passes the value to <code>onConfirmed</code> of <code>DialogFlow</code>
 *
 */
class ConfirmState extends FlowState {
    final DialogFlow flow;
    final Object value;

    /**
     * constructor
     *
     * @param dialogFlow
     */
    public ConfirmState(DialogFlow dialogFlow, Object value) {
        super(dialogFlow);
        this.flow = dialogFlow;
        this.value = value;
    }

    @Override
    public void show(final DialogFlow dialogFlow) {
        // if auto confirm, just call onConfirmed
        if (flow.autoConfirm) {
            // Auto confirm skips the dialog entirely. The value is null when the flow was reached
            // through onSuccess.
            dialogFlow.onConfirmed(value);
        } else {
            // The dialog uses the state-4 texts. Because it is not cancelable, only the positive
            // button can close it and deliver the value.
            new MaterialDialog.Builder(dialogFlow.getContext())
                    .positiveText(dialogFlow.getPositiveText(4))
                    .content(dialogFlow.getContent(4))
                    .title(dialogFlow.getTitle(4))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            dialogFlow.onConfirmed(value);
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }
}
