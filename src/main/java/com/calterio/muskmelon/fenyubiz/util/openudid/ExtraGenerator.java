package com.calterio.muskmelon.fenyubiz.util.openudid;

import android.content.Context;

/**
 * 此接口用于返回wifi地址无效时额外生成的 openudid
 */

public interface ExtraGenerator {

    /**
     * return the extra generated openudid
     */
    String invalidOpenUDID(Context context);
}
