/*
 * Sends an event code with a Bundle, or a keyed object, to receivers through IReceiverGroup, with
 * a filter choosing which receivers get it.
 */
package com.calterio.video.event;

import android.os.Bundle;

import com.calterio.video.receiver.IReceiverGroup;

/**
 * 通过{@link IReceiverGroup}向接收器发送事件
 */
public interface DelegateReceiverEventSender {

    void sendEvent(int eventCode, Bundle bundle, IReceiverGroup.OnReceiverFilter onReceiverFilter);

    void sendObject(String key, Object obj, IReceiverGroup.OnReceiverFilter onReceiverFilter);
}
