/*
 * First state of every flow: it asks the user to start. Confirming moves to ProgressState, and
 * declining moves to CancelState. With autoProceed set, it goes straight to progress and no dialog
 * appears.
 */
package com.dradavel.haoyunlai.account.task;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * PromptState is shown after <code>DialogFlow</code> starts working
 */
class PromptState extends FlowState {
    final DialogFlow flow;

    /**
     * constructor
     * @param dialogFlow
     */
    PromptState(DialogFlow dialogFlow) {
        super(dialogFlow);
        flow = dialogFlow;
    }

    @Override
    public void show(final DialogFlow dialogFlow) {
        // if autoproceed is true, just show it as Progress
        if (flow.autoProceed) {
            // Skipping the prompt means onStart runs as soon as the progress dialog shows.
            dialogFlow.setState(new ProgressState(flow));
            dialogFlow.execute();
        }
        else{
            // The dialog uses the state-1 texts. The flow's cancelable setting decides whether
            // back or an outside touch may close it.
            new MaterialDialog.Builder(dialogFlow.getContext())
                    .title(dialogFlow.getTitle(1))
                    .content(dialogFlow.getContent(1))
                    .positiveText(dialogFlow.getPositiveText(1))
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Closing the dialog this way ends the flow exactly as the negative
                            // button does.
                            dialogFlow.setState(new CancelState(flow));
                            dialogFlow.execute();
                        }
                    })
                    .cancelable(flow.cancelable)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // A new ProgressState is created here, so each start gets its own
                            // timer.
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
                    .negativeText(dialogFlow.getNegativeText(1)).show();

            // if it's cancelable but negative text is empty, there is no cancel button, we can only cancel by clicking outside
            if(flow.cancelable && dialogFlow.getNegativeText(1).isEmpty()) {

            }
        }
    }
}
