package com.talmetec.xanalyticssdk.model;

/**
 * One event's entry of the event config: whether it is ignored and the priority table it goes to.
 */
public class SessionState {
  /**
   * Matches event_id in event_configs.
   */
  public long eventId;
  public boolean ignore;
  public int priority;
}
