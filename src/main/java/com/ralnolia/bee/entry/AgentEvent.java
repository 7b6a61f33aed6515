/*
 * Wraps one AgentWalletBean in an event object; getInstance does nothing beyond calling the
 * constructor.
 */
package com.ralnolia.bee.entry;

public class AgentEvent {
    public AgentWalletBean data;

    public static AgentEvent getInstance(AgentWalletBean data) {
        AgentEvent event = new AgentEvent(data);
        return event;
    }

    public AgentEvent(AgentWalletBean data) {

        this.data = data;
    }
}
