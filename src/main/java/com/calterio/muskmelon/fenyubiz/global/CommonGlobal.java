/*
 * Adds status bar and navigation bar heights to the shared globals; both stay zero until set.
 */
package com.calterio.muskmelon.fenyubiz.global;

public class CommonGlobal extends CommonParamsGlobal {
    public static int STATUS_BAR_HEIGHT = 0;
    public static int NAVIGATION_BAR_HEIGHT = 0;
}
