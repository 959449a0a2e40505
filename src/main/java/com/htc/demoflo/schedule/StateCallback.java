package com.htc.demoflo.schedule;

/**
 * Callback definition to notify state change
 */
public interface StateCallback {
    /**
     * @param state - current state to send after the state changed
     */
    void onStateChanged(ScheduleService.ScheduleState state);
}
