/*
 * Shows a non-cancelable failure dialog built from the state-5 texts, and reports the stored error
 * code and description to onError only after the user presses the positive button.
 */
package com.dradavel.haoyunlai.account.task;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * ErrorState is shown when the task of <code>ProgressState</code> fails
 */
class ErrorState extends FlowState {

    final int errorCode;
    final String description;

    final DialogFlow flow;



    /**
     * Constructor
     * @param dialogFlow
     */
    public ErrorState(DialogFlow dialogFlow, int errorCode, String description) {
        super(dialogFlow);
        this.flow = dialogFlow;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public void show(final DialogFlow dialogFlow) {



        // The visible text comes from getContent(5); the description is only forwarded to onError.
        // For failUnknown it is -1 and "unknown fail".
        new MaterialDialog.Builder(dialogFlow.getContext())
                .positiveText(dialogFlow.getPositiveText(5))
                .content(dialogFlow.getContent(5))
                .title(dialogFlow.getTitle(5))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialogFlow.onError(errorCode, description);
                    }
                })
                .cancelable(false)
                .show();
    }
}
