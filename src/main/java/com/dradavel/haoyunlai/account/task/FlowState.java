package com.dradavel.haoyunlai.account.task;

/**
 * One step of a DialogFlow; show displays it and decides the next step.
 */
public abstract class FlowState {

    final DialogFlow flow;

    public FlowState(DialogFlow flow) {
        this.flow = flow;
    }

    /**
     * Shows this state of the flow
     * @param dialogFlow
     */
    public abstract void show(DialogFlow dialogFlow);
}
