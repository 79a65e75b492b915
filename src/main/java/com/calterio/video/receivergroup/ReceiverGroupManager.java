/*
 * Builds preset ReceiverGroup instances for video players. Each method creates a new group from an
 * optional GroupValue and registers covers under fixed string keys. The presets differ only in
 * which covers they add. The little and lite presets hold just a loading cover, while the
 * standard, list and FS presets combine loading, progress, completion, error, network and control
 * covers in different mixes. Every call constructs new cover objects bound to the given context,
 * so separate groups never share a cover instance.
 */
package com.calterio.video.receivergroup;

import android.content.Context;

import com.calterio.video.cover.BottomMuteCover;
import com.calterio.video.cover.BottomProgressCover;
import com.calterio.video.cover.CenterPlayCover;
import com.calterio.video.cover.CompleteCover;
import com.calterio.video.cover.ControllerCover;
import com.calterio.video.cover.ErrorCover;
import com.calterio.video.cover.LoadingCover;
import com.calterio.video.cover.NetworkChangeReceiver;
import com.calterio.video.receiver.GroupValue;
import com.calterio.video.receiver.ReceiverGroup;

public class ReceiverGroupManager {

    /**
     * Delegates to the two-argument lite builder with a null GroupValue. That builder registers
     * the same single loading cover as the two-argument little variant, so both paths give an
     * equivalent group.
     */
    public static ReceiverGroup getLittleReceiverGroup(Context context) {
        return getLiteReceiverGroup(context, null);
    }

    public static ReceiverGroup getLittleReceiverGroup(Context context, GroupValue groupValue) {
        // A null groupValue is passed straight to the ReceiverGroup constructor, so the
        // one-argument overloads depend on that constructor accepting null.
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        return receiverGroup;
    }

    public static ReceiverGroup getLiteReceiverGroup(Context context) {
        return getLiteReceiverGroup(context, null);
    }

    public static ReceiverGroup getLiteReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        return receiverGroup;
    }

    public static ReceiverGroup getReceiverGroup(Context context) {
        return getReceiverGroup(context, null);
    }

    /**
     * Full preset with seven receivers, the only one that adds the center play cover alongside the
     * bottom progress and mute covers.
     */
    public static ReceiverGroup getReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("bottom_progress_cover", new BottomProgressCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("center_play", new CenterPlayCover(context));
        receiverGroup.addReceiver("bottom_mute", new BottomMuteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        receiverGroup.addReceiver("network_change", new NetworkChangeReceiver(context));
        return receiverGroup;
    }

    /**
     * Same as the standard preset minus the center play cover, with the network receiver
     * registered before the error cover.
     */
    public static ReceiverGroup getListReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("bottom_progress_cover", new BottomProgressCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("bottom_mute", new BottomMuteCover(context));
        receiverGroup.addReceiver("network_change", new NetworkChangeReceiver(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }

    /**
     * Drops the bottom progress, mute and center play covers and adds a single controller cover in
     * their place.
     */
    public static ReceiverGroup getFSReceiverGroup(Context context, GroupValue groupValue) {
        ReceiverGroup receiverGroup = new ReceiverGroup(groupValue);
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        receiverGroup.addReceiver("network_change", new NetworkChangeReceiver(context));
        return receiverGroup;
    }

}
