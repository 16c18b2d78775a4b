// Stand-in for the Wearable support library's WatchFaceStyle, which no registry here serves:
// the style that a watch face hands to the system UI through setWatchFaceStyle.
package android.support.wearable.watchface;

import android.app.Service;
import android.content.ComponentName;

public class WatchFaceStyle {
    private final ComponentName mComponent;
    private int mCardPeekMode;
    private int mHotwordIndicatorGravity;
    private int mBackgroundVisibility;
    private int mPeekOpacityMode;
    private boolean mShowSystemUiTime;

    private WatchFaceStyle(ComponentName component) {
        mComponent = component;
    }

    public static class Builder {
        private final WatchFaceStyle mStyle;

        public Builder(Service service) {
            mStyle = new WatchFaceStyle(new ComponentName(service, service.getClass()));
        }

        public Builder setCardPeekMode(int peekMode) {
            mStyle.mCardPeekMode = peekMode;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int gravity) {
            mStyle.mHotwordIndicatorGravity = gravity;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mStyle.mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setPeekOpacityMode(int peekOpacityMode) {
            mStyle.mPeekOpacityMode = peekOpacityMode;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mStyle.mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls still change it; the library's
         * build creates a new WatchFaceStyle.
         */
        public WatchFaceStyle build() {
            return mStyle;
        }
    }
}
