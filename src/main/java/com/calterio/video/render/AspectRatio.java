/*
 * Lists six aspect-ratio modes, fixed 16:9 and 4:3 plus parent-relative and original sizing.
 */
package com.calterio.video.render;

import java.io.Serializable;

public enum AspectRatio implements Serializable {
    AspectRatio_16_9,
    AspectRatio_4_3,
    AspectRatio_MATCH_PARENT,
    AspectRatio_FILL_PARENT,
    AspectRatio_FIT_PARENT,
    AspectRatio_ORIGIN
}
