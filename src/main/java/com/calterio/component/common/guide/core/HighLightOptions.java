/*
 * Holds the optional settings for one highlighted area: a guide view placed relative to it, a
 * click listener and a draw callback. Each field stays null unless its setter is called.
 */
package com.calterio.component.common.guide.core;

import android.view.View;

import com.calterio.component.common.guide.element.RelativeGuideView;
import com.calterio.component.common.guide.listener.OnHighLightDrawListener;

public class HighLightOptions {
    public RelativeGuideView guideView;
    public View.OnClickListener onClickListener;
    public OnHighLightDrawListener drawListener;

    public static class Builder {
        /**
         * The Builder fills one options instance, and build returns that same instance. Setter
         * calls made after build still change the options already returned.
         */
        private HighLightOptions options = new HighLightOptions();

        public Builder() {
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            options.onClickListener = onClickListener;
            return this;
        }

        public Builder setRelativeGuideView(RelativeGuideView guideView) {
            options.guideView = guideView;
            return this;
        }

        public Builder setOnHighLightDrawListener(OnHighLightDrawListener listener) {
            options.drawListener = listener;
            return this;
        }

        public HighLightOptions build() {
            return options;
        }
    }
}
