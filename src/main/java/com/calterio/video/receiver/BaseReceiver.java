package com.calterio.video.receiver;

import android.content.Context;
import android.os.Bundle;

import com.calterio.video.event.OnErrorEventListener;
import com.calterio.video.event.OnPlayerEventListener;

/**
 * A part of the player that hears its events without a view of its own (a cover adds one). It
 * belongs to one {@link ReceiverGroup}, sends events to the group's other receivers and the assist
 * with {@link #notifyReceiverEvent}, and reads the player's state while the group is bound.
 */
public abstract class BaseReceiver implements OnPlayerEventListener, OnErrorEventListener, OnReceiverEventListener {

    private final Context mContext;
    private ReceiverGroup mGroup;

    public BaseReceiver(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    void setGroup(ReceiverGroup group) {
        mGroup = group;
    }

    /** The group's shared values, or null before the receiver is added to a group. */
    public GroupValue getGroupValue() {
        return mGroup == null ? null : mGroup.getGroupValue();
    }

    /** Null while the group is not bound to a player. */
    public PlayerStateGetter getPlayerStateGetter() {
        return mGroup == null ? null : mGroup.getPlayerStateGetter();
    }

    /** The group was bound to a player. */
    public void onReceiverBind() {
    }

    /** The group was unbound from its player. */
    public void onReceiverUnBind() {
    }

    /** Sends an event to the other receivers of the group and to the assist; bundle may be null. */
    public final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (mGroup != null) {
            mGroup.sendReceiverEvent(this, eventCode, bundle);
        }
    }

    @Override
    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    @Override
    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    /** An event from another receiver of the group. */
    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }
}
