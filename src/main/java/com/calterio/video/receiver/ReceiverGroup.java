package com.calterio.video.receiver;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The receivers (covers and plain receivers) of one player, by key, in the order they were added.
 * The assist binds the group: it then passes player and error events in, and hears the receiver
 * events, which also reach every other receiver of the group.
 */
public class ReceiverGroup implements IReceiverGroup {

    private final GroupValue mGroupValue;
    private final Map<String, BaseReceiver> mReceivers = new LinkedHashMap<>();
    private PlayerStateGetter mPlayerStateGetter;
    private OnReceiverEventListener mOnReceiverEventListener;
    private boolean mBound;

    /** A null groupValue gets a new one; a given one is shared with the caller. */
    public ReceiverGroup(GroupValue groupValue) {
        mGroupValue = groupValue != null ? groupValue : new GroupValue();
    }

    /** A receiver added under a key already in use replaces the one before. */
    public void addReceiver(String key, BaseReceiver receiver) {
        BaseReceiver old = mReceivers.put(key, receiver);
        if (old != null) {
            old.setGroup(null);
        }
        receiver.setGroup(this);
    }

    public BaseReceiver getReceiver(String key) {
        return mReceivers.get(key);
    }

    public List<BaseReceiver> getReceivers() {
        return new ArrayList<>(mReceivers.values());
    }

    @Override
    public GroupValue getGroupValue() {
        return mGroupValue;
    }

    PlayerStateGetter getPlayerStateGetter() {
        return mPlayerStateGetter;
    }

    /**
     * Connects the group to a player: receivers read its state through stateGetter and the
     * receiver events go to listener too. Each receiver's onReceiverBind runs here.
     */
    public void bind(PlayerStateGetter stateGetter, OnReceiverEventListener listener) {
        mPlayerStateGetter = stateGetter;
        mOnReceiverEventListener = listener;
        if (!mBound) {
            mBound = true;
            for (BaseReceiver receiver : getReceivers()) {
                receiver.onReceiverBind();
            }
        }
    }

    public void unbind() {
        if (mBound) {
            mBound = false;
            for (BaseReceiver receiver : getReceivers()) {
                receiver.onReceiverUnBind();
            }
        }
        mOnReceiverEventListener = null;
        mPlayerStateGetter = null;
    }

    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            receiver.onPlayerEvent(eventCode, bundle);
        }
    }

    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            receiver.onErrorEvent(eventCode, bundle);
        }
    }

    /** From a receiver: to the other receivers, then to the bound listener. */
    void sendReceiverEvent(BaseReceiver sender, int eventCode, Bundle bundle) {
        for (BaseReceiver receiver : getReceivers()) {
            if (receiver != sender) {
                receiver.onReceiverEvent(eventCode, bundle);
            }
        }
        if (mOnReceiverEventListener != null) {
            mOnReceiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }
}
