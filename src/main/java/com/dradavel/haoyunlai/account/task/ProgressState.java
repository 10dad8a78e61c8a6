/*
 * Shows the working dialog and races the task against a timer. Showing the dialog starts the task
 * through onStart, then a thread that sleeps for the flow's period. If the sleep ends first, the
 * dialog is dismissed and RetryState follows. If complete, showRetry, failWith or a cancel
 * interrupts the sleep first, the timer only dismisses the dialog. Dismissal always runs onStop,
 * so the task's resources are released on every path.
 */
package com.dradavel.haoyunlai.account.task;

import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dradavel.haoyunlai.R;

/**
 * ProgressState is shown after user confirm the task to work
 */
class  ProgressState extends FlowState {

    /**
     * The running timer, or null before it starts and after it finishes; each ProgressState has
     * its own, so a retry's new state gets a new timer.
     */
    public Thread thread;

    final DialogFlow flow;
    /**
     * constructor
     * @param dialogFlow
     */
    ProgressState(DialogFlow dialogFlow) {
        super(dialogFlow);
        flow = dialogFlow;
    }

    final void startThread(Runnable runnable) {
        // Interrupting any earlier timer stops it from posting a second RetryState.
        if (thread != null) thread.interrupt();
        thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public void show(final DialogFlow dialogFlow) {


        new MaterialDialog.Builder(dialogFlow.getContext())
                .title(dialogFlow.getTitle(2))
                .customView(R.layout.progress_dialog, false)
                .cancelable(flow.cancelable)

                .showListener(new DialogInterface.OnShowListener() {
                                  @Override
                                  public void onShow(final DialogInterface dialog) {

                                      // onStart runs before the timer starts, so the request is
                                      // already under way when the countdown begins.
                                      dialogFlow.onStart(dialogFlow);

                                      // start the thread here and sleep for the period,
                                      // it will receive notification from the resultReceiver
                                      startThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              try {
                                                  Thread.sleep(dialogFlow.getPeriod());
                                              } catch (InterruptedException e) {
                                                  // Interruption means another path has already chosen
                                                  // the next state, so the timer only dismisses and
                                                  // posts nothing.
                                                  ProgressState.this.thread = null;
                                                  dialog.dismiss(); // Let onStop() release the accountController
                                                  return;
                                              }

                                              // The field is cleared before dismissing, so a late
                                              // interruptThread finds null and does nothing. With
                                              // the default period of 60000 ms, a reply arriving
                                              // after 60 s finds the dialog already gone.
                                              ProgressState.this.thread = null;
                                              dialog.dismiss(); // Let onStop() release the accountController

                                              // show retry if the accountController does not receive any reply in the period
                                              dialogFlow.getActivity().runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      dialogFlow.setState(new RetryState(flow));
                                                      dialogFlow.execute();
                                                  }
                                              });

                                          }
                                      });
                                  }
                              }

                )
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Every way the dialog closes reaches here, making this the single place
                        // onStop runs for the progress step.
                        dialogFlow.onStop(dialogFlow);
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Interrupting wakes the timer, which dismisses the dialog and so triggers
                        // onStop; CancelState then reports -1 to onError.
                        final Thread timer = ProgressState.this.thread;
                        if (timer != null) {
                            timer.interrupt();
                        }
                        dialogFlow.setState(new CancelState(flow));
                        dialogFlow.execute();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Reached by back press or an outside touch, which is possible only when
                        // the flow is cancelable; it has the same effect as the cancel button.
                        final Thread timer = ProgressState.this.thread;
                        if (timer != null) {
                            timer.interrupt();
                        }
                        dialogFlow.setState(new CancelState(flow));
                        dialogFlow.execute();
                    }
                })
                .negativeText(dialogFlow.getNegativeText(2))
                .show();
    }

    // if complete or do the retry, interrupt the thread
    public void interruptThread() {
        // Null if the timer has already finished or has not started yet. The timer nulls the
        // field as it ends, so it is read once.
        final Thread timer = ProgressState.this.thread;
        if (timer != null) {
            timer.interrupt();
        }
    }
}
