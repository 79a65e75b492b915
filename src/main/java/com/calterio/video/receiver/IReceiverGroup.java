package com.calterio.video.receiver;

/**
 * A set of receivers that share one {@link GroupValue}.
 */
public interface IReceiverGroup {

    GroupValue getGroupValue();

    /**
     * Picks the receivers an event is sent to (see DelegateReceiverEventSender).
     */
    interface OnReceiverFilter {
    }
}
