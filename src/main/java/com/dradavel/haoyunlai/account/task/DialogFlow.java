package com.dradavel.haoyunlai.account.task;

import android.app.Activity;
import android.content.Context;

/**
 * This is the DialogFlow class that does the pre-setup and post processing
 * According to the callback it can flow smoothly
 */
public abstract class DialogFlow {

    /**
     * Timeout in milliseconds for ProgressState; with 60000, Retry is offered after 60 s without a
     * reply.
     */
    private long period = 60000;

    /**
     * When true, PromptState shows no dialog and goes straight to ProgressState.
     */
    boolean autoProceed = false;

    /**
     * When true, ConfirmState passes the value to onConfirmed without showing a dialog.
     */
    boolean autoConfirm = false;

    /**
     * Used only by the prompt and progress dialogs; the error and confirm dialogs are never
     * cancelable.
     */
    boolean cancelable = true;



    // data member
    private Activity activity;
    /**
     * Current step. The text getters are keyed by step number: 1 prompt, 2 progress, 3 retry, 4
     * confirm, 5 error.
     */
    private FlowState state;

    public long getPeriod() {
        return period;
    }

    public DialogFlow setPeriod(long period) {
        this.period = period;
        return this;
    }

    public DialogFlow setAutoProceed(boolean autoProceed) {
        this.autoProceed = autoProceed;
        return this;
    }

    public DialogFlow setAutoConfirm(boolean autoConfirm) {
        this.autoConfirm = autoConfirm;
        return this;
    }

    public Context getContext() {
        return activity;
    }

    public void setState(FlowState state) {
        this.state = state;
    }

    /**
     * Shows the current state; a new flow starts at PromptState.
     */
    public void execute() {
        state.show(this);
    }

    public DialogFlow(Activity activity) {
        this.activity = activity;
        setState(new PromptState(this));
    }

    /**
     * Completes with null, so onConfirmed receives null.
     */
    public void onSuccess() {
        complete(null);
    }

    /**
     * Only call this while the state is a ProgressState, or the cast throws. The switch to
     * ConfirmState is posted to the UI thread because it builds a dialog.
     */
    public void complete(final Object value) {
        // stop the timeout thread of the progress state
        ((ProgressState) state).interruptThread();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setState(new ConfirmState(DialogFlow.this, value));
                execute();
            }
        });
    }

    /**
     * Same precondition as complete: the current state must be a ProgressState.
     */
    public void showRetry() {
        // stop the timeout thread of the progress state
        ((ProgressState) state).interruptThread();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setState(new RetryState(DialogFlow.this));
                execute();
            }
        });
    }


    public void failUnknown() {
        // Uses -1, the code CancelState also passes, so only the description tells the two apart.
        failWith(-1, "unknown fail");
    }

    /**
     * The error dialog shows getContent(5), not description; errorCode and description reach
     * onError only after OK is pressed.
     */
    public void failWith(final int errorCode, final String description) {
        ((ProgressState) state).interruptThread();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setState(new ErrorState(DialogFlow.this, errorCode, description));
                execute();
            }
        });
    }


    /**
     * get the title from the state
     * @return
     */
    protected abstract String getTitle(int state);

    /**
     * get the content from the state
     * @return
     */
    protected abstract String getContent(int state);

    /**
     * get the positive button text from the state
     * @return
     */
    protected abstract String getPositiveText(int state);


    /**
     * get the negative button text from the state
     * @return
     */
    protected abstract String getNegativeText(int state);


    /**
     * Once the dialogflow stops, disable the BroadcastReceiver and release the accountController
     */
    protected abstract void onStop(DialogFlow dialogFlow);

    /**
     * override the method to set the BroadcastReceiver and return. Do the pre-processing before registering the BroadcastReceiver
     * @param dialogFlow
     */
    protected abstract void onStart(DialogFlow dialogFlow);


    /**
     * Receives the value the flow completed with.
     * This method is called by ConfirmState
     */
    public abstract void onConfirmed(Object value);


    /**
     * This method is called by ErrorState and CancelState
     * @param errorCode
     * @param description
     */
    public abstract void onError(int errorCode, String description);




    final Activity getActivity() {
        return activity;
    }



}
