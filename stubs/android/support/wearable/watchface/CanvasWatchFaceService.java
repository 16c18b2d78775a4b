// Stand-in for the Wearable support library's CanvasWatchFaceService, which no registry here
// serves. invalidate() queues one frame on the main looper; the frame locks the canvas of the
// SurfaceHolder handed to onCreate, draws through onDraw and posts it, as the real engine does.
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawFrame = this::drawFrame;
        private SurfaceHolder mHolder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawFrame);
            super.onDestroy();
        }

        public void invalidate() {
            mHandler.removeCallbacks(mDrawFrame);
            mHandler.post(mDrawFrame);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        private void drawFrame() {
            Canvas canvas = mHolder.lockCanvas();
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
