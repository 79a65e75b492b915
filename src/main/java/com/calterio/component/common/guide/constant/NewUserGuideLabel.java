/*
 * String labels that key a guide's stored show count and expiry flag. Each label must stay unique,
 * or two guides would share one count.
 */
package com.calterio.component.common.guide.constant;

public class NewUserGuideLabel {
    /**
     * poi 详情页老用户引导
     */
    public static final String GUIDE_FOR_POI_DETAIL = "guide_for_poi_detail";

    /**
     * 目的地详情页老用户引导
     */
    public static final String GUIDE_FOR_MDD_PAGE = "guide_for_mdd_detail";

    /**
     * 主群爱好老用户引导
     */
    public static final String GUIDE_FOR_MAIN_HOBBY = "guide_for_main_hobby";
}
