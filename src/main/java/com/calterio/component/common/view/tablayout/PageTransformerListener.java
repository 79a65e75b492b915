/*
 * Contract for views that react as a page enters or leaves, given position, offset and direction.
 */
package com.calterio.component.common.view.tablayout;

public interface PageTransformerListener {
    void onEnter(int position, float positionOffset, boolean isRight);
    void onLeave(int position, float positionOffset, boolean isRight);
}
