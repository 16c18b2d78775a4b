// Stand-in for the Wearable support library's WatchFaceService, which no registry here serves.
// Wear OS (the host) drives the engine through these methods; the engine keeps the state that
// the host sets (visible, ambient) and answers from it. Constants keep the library's values.
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.WindowInsets;

public abstract class WatchFaceService extends WallpaperService {
    public static final int INTERRUPTION_FILTER_NONE = 3;
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public class Engine extends WallpaperService.Engine {
        private boolean mVisible;
        private boolean mInAmbientMode;
        private WatchFaceStyle mWatchFaceStyle;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // Only stores the style; the library's engine also hands it to the system UI, which
            // this stub never does.
            mWatchFaceStyle = watchFaceStyle;
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }
    }
}
