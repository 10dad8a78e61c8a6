/*
 * Ends the flow after the user backs out by passing error code -1 and a fixed description straight
 * to onError as soon as it is shown.
 */
package com.dradavel.haoyunlai.account.task;

/**
 * CancelState
 */
class CancelState extends FlowState {
    final DialogFlow flow;

    /**
     * constructor
     * @param dialogFlow
     */
    CancelState(DialogFlow dialogFlow) {
        super(dialogFlow);
        this.flow = dialogFlow;
    }

    @Override
    public void show(DialogFlow dialogFlow) {
        dialogFlow.onError(-1, "Manually cancel");
    }
}
