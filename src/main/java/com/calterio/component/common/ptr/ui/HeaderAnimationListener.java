/*
 * Declares callbacks for loading start and finish, header movement, and background colour changes.
 */
package com.calterio.component.common.ptr.ui;

public interface HeaderAnimationListener {
    void animationLoadingPrepare();
    void animationLoadingComplete();
    void headerPositionChange(int balanceY,int changeToY, boolean isUp);
    void headerBackgroundColorChange(String color);
}
