/*
 * Offers to run the task again after the progress timer expires or showRetry is called. The
 * positive button creates a new ProgressState, which calls onStart again and starts a fresh timer.
 * The negative button or a cancel ends the flow through CancelState.
 */
package com.dradavel.haoyunlai.account.task;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * RetryState is shown after <code>ProgressState</code> didn't get the reply for a certain period
 * or when a retry is requested
 *
 */
class RetryState extends FlowState {

    final DialogFlow flow;

    /**
     * constructor
     * @param dialogFlow
     */
    RetryState(DialogFlow dialogFlow) {
        super(dialogFlow);
        this.flow = dialogFlow;
    }

    @Override
    public void show(final DialogFlow dialogFlow) {
        // It uses the state-3 texts. Any earlier progress dialog is already dismissed, so onStop
        // has released the previous attempt before a new one starts.
        final MaterialDialog.Builder retryDialog=new MaterialDialog.Builder(dialogFlow.getContext());
        retryDialog
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogFlow.setState(new CancelState(flow));
                        dialogFlow.execute();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // A fresh ProgressState gives the new attempt its own timer, independent
                        // of the expired one.
                        dialogFlow.setState(new ProgressState(flow));
                        dialogFlow.execute();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialogFlow.setState(new CancelState(flow));
                        dialogFlow.execute();
                    }
                })
                .positiveText(dialogFlow.getPositiveText(3))
                .negativeText(dialogFlow.getNegativeText(3))
                .content(dialogFlow.getContent(3))
                .title(dialogFlow.getTitle(3))
                .show();
    }
}
