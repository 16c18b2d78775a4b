/*
 * Draws an analog watch face on a Wear canvas: dial and hand bitmaps are decoded once in onCreate,
 * scaled to the surface in onDraw, and each hand is rotated about the screen center. While the
 * face is visible and interactive, a handler chain redraws every second in tick mode, every
 * millisecond in sweep mode, or once a minute when the interruption filter mutes; in ambient mode
 * only onTimeTick redraws. Visibility changes register the time-zone and battery receivers and
 * connect the Google API client. Once connected, the engine fetches a config DataMap with four
 * string keys, fills in defaults, writes it back and applies it; later edits at the config path
 * arrive through onDataChanged. The battery percentage goes through BatteryWrapper, which onDraw
 * reads back when it draws the text.
 */
package dratavan.watchface.stealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Watch face service whose only shown job is to hand the framework a new Engine; all state, timing
 * and drawing live in that engine.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {
    private static final String TAG = "AnalogWatchFaceService";

    /**
     * Update rate in milliseconds for interactive mode. We update once a second to advance the
     * second hand.
     */
    private static final long INTERACTIVE_UPDATE_RATE_SEC = 1000;
    /**
     * Period used in sweep mode: converting 1 millisecond to milliseconds gives 1, so the
     * handler's remainder term is always 0 and redraws are queued 1 ms apart.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.MILLISECONDS.toMillis(1);
    /**
     * One minute, 60000 ms, stored as the update rate while the interruption filter is NONE, so
     * the handler then waits for the next whole minute.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Rate stored outside mute mode; the handler reads the stored rate only while muted, so in
     * tick or sweep mode the redraw interval comes from the other constants.
     */
    private static final long NORMAL_UPDATE_RATE_MS = 500;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * One object serves as engine, data listener and both connection callbacks, so onConnected can
     * register this same engine with the Data API and onVisibilityChanged can remove it.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener,
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        /**
         * Created in onCreate and registered in registerReceiver, so it exists before the face can
         * first become visible.
         */
        private BroadcastReceiver batteryReceiver;
        /**
         * Dial bitmaps per shape (round, square) and variant (marked, _clean, ambient); the
         * unscaled ones are decoded in onCreate, and the scaled ones are built in onDraw with the
         * surface-width scale factor.
         */
        Bitmap mBackgroundBitmap;
        Bitmap mBackgroundScaledBitmap;
        Bitmap mBackgroundBitmapClean;
        Bitmap mBackgroundScaledBitmapClean;
        Bitmap mBackgroundBitmapAmbient;
        Bitmap mBackgroundScaledBitmapAmbient;
        Bitmap mBackgroundSquareBitmap;
        Bitmap mBackgroundSquareScaledBitmap;
        Bitmap mBackgroundSquareBitmapAmbient;
        Bitmap mBackgroundScaledSquareBitmapAmbient;
        Bitmap mBackgroundSquareBitmapClean;
        Bitmap mBackgroundSquareScaledBitmapClean;

        /**
         * Hand bitmaps come as one set per accent plus an ambient set for hour and minute; the
         * second hand has no ambient set because onDraw skips it in ambient mode.
         */
        Bitmap mHourBitmap;
        Bitmap mHourScaledBitmap;
        Bitmap mHourBitmapRed;
        Bitmap mHourScaledBitmapRed;
        Bitmap mHourBitmapGreen;
        Bitmap mHourScaledBitmapGreen;
        Bitmap mHourBitmapBlue;
        Bitmap mHourScaledBitmapBlue;
        Bitmap mHourBitmapCyan;
        Bitmap mHourScaledBitmapCyan;
        Bitmap mHourBitmapOrange;
        Bitmap mHourScaledBitmapOrange;
        Bitmap mHourBitmapAmbient;
        Bitmap mHourScaledBitmapAmbient;

        Bitmap mMinBitmap;
        Bitmap mMinScaledBitmap;
        Bitmap mMinBitmapRed;
        Bitmap mMinScaledBitmapRed;
        Bitmap mMinBitmapGreen;
        Bitmap mMinScaledBitmapGreen;
        Bitmap mMinBitmapBlue;
        Bitmap mMinScaledBitmapBlue;
        Bitmap mMinBitmapCyan;
        Bitmap mMinScaledBitmapCyan;
        Bitmap mMinBitmapOrange;
        Bitmap mMinScaledBitmapOrange;
        Bitmap mMinBitmapAmbient;
        Bitmap mMinScaledBitmapAmbient;

        Bitmap mSecBitmap;
        Bitmap mSecScaledBitmap;
        Bitmap mSecBitmapRed;
        Bitmap mSecScaledBitmapRed;
        Bitmap mSecBitmapGreen;
        Bitmap mSecScaledBitmapGreen;
        Bitmap mSecBitmapBlue;
        Bitmap mSecScaledBitmapBlue;
        Bitmap mSecBitmapCyan;
        Bitmap mSecScaledBitmapCyan;
        Bitmap mSecBitmapOrange;
        Bitmap mSecScaledBitmapOrange;

        Paint mBattPaint;
        Paint mDatePaint;
        Paint mPaint;
        /**
         * Set from the window insets; it selects round or square dial art in onDraw and keeps the
         * round text size only on a round screen.
         */
        boolean mIsRound;
        /**
         * Read from the engine properties; when true, onAmbientModeChanged turns anti-aliasing off
         * for all three paints while in ambient mode.
         */
        boolean mLowBitAmbient;
        Time mTime;
        boolean mBurnInProtection;
        /**
         * True while the interruption filter is NONE; the handler then waits for whole minutes and
         * the paints are dimmed to alpha 100.
         */
        boolean mMute;
        /**
         * Starts equal to the normal rate, so the first non-mute filter change returns early in
         * setInteractiveUpdateRateMs without touching the timer.
         */
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;

        /* Handler to update the time in interactive mode. */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Each MSG_UPDATE_TIME redraws and, while visible and interactive, queues the next
                // one, so a single message keeps a self-renewing chain going; updateTimer is what
                // starts and stops that chain.
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        if (Log.isLoggable(TAG, Log.VERBOSE)) {
                            Log.v(TAG, "updating time");
                        }
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Mute waits for the next whole minute at the stored rate. Sweep uses a
                            // 1 ms rate, so the remainder is always 0 and the next redraw is queued
                            // 1 ms later. Tick waits for the next whole second: at t = ...12345 ms
                            // the delay is 1000 - 345 = 655 ms.
                            long delayMs = mMute ? mInteractiveUpdateRateMs - (timeMs % mInteractiveUpdateRateMs) : mSweepEnabled.equalsIgnoreCase("Sweep") ? INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS) : INTERACTIVE_UPDATE_RATE_SEC - (timeMs % INTERACTIVE_UPDATE_RATE_SEC);

                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        /**
         * Built with this engine as both listeners; connect() in onVisibilityChanged leads to
         * onConnected or onConnectionFailed.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clearing with the zone id from the broadcast sets mTime's zone, and setToNow
                // refills its fields, so the mTime.set calls in onDraw also use the new zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * One flag guards both receivers, so repeated visibility events neither register twice nor
         * unregister a receiver that isn't registered, which Context.unregisterReceiver rejects
         * with IllegalArgumentException.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        /**
         * Text sizes in pixels: both text paints start at the round size in onCreate, and
         * onApplyWindowInsets drops them to the square size on a non-round screen and never
         * switches back.
         */
        float roundTextSize = 18;
        float squareTextSize = 16;

        /**
         * Config values compared ignoring case. onDraw treats anything but "Tick" as a continuous
         * sweep, while the handler uses the 1 ms period only for "Sweep" and a whole-second period
         * for other values. mDial "Show" selects the marked dial and anything else the _clean one.
         * An unknown accent falls through to orange. mWidgets "Show" draws the date and battery.
         * The initial values match setDefaultValuesForMissingConfigKeys.
         */
        String mSweepEnabled = "Sweep";
        String mDial = "Show";
        String mAccent = "Dark";
        String mWidgets = "Show";

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // The battery receiver must exist before registerReceiver runs on the first visibility
            // change, so it is created first.
            initializeBatteryReceiverIfNeeded();

            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(1)
                    .setHotwordIndicatorGravity(Gravity.BOTTOM)
                    .setBackgroundVisibility(0)
                    .setPeekOpacityMode(1)
                    .setShowSystemUiTime(false)
                    .build());

            //Initialize BatteryWrapper for using battery functions
            BatteryWrapper.init(AnalogWatchFaceService.this);

            // Every drawable is decoded once here, and onDraw only scales the results; the
            // BitmapDrawable casts require each resource to be a bitmap drawable, otherwise a
            // ClassCastException ends onCreate.
            Resources resources = AnalogWatchFaceService.this.getResources();
            mBackgroundBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_round)).getBitmap();
            mBackgroundBitmapClean = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_round_clean)).getBitmap();
            mBackgroundSquareBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_square)).getBitmap();
            mBackgroundSquareBitmapClean = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_square_clean)).getBitmap();

            mSecBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec)).getBitmap();
            mSecBitmapRed = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec_red)).getBitmap();
            mSecBitmapGreen = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec_green)).getBitmap();
            mSecBitmapBlue = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec_blue)).getBitmap();
            mSecBitmapCyan = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec_cyan)).getBitmap();
            mSecBitmapOrange = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_sec_orange)).getBitmap();

            mMinBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min)).getBitmap();
            mMinBitmapRed = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_red)).getBitmap();
            mMinBitmapGreen = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_green)).getBitmap();
            mMinBitmapBlue = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_blue)).getBitmap();
            mMinBitmapCyan = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_cyan)).getBitmap();
            mMinBitmapOrange = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_orange)).getBitmap();

            mHourBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour)).getBitmap();
            mHourBitmapRed = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_red)).getBitmap();
            mHourBitmapGreen = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_green)).getBitmap();
            mHourBitmapBlue = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_blue)).getBitmap();
            mHourBitmapCyan = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_cyan)).getBitmap();
            mHourBitmapOrange = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_orange)).getBitmap();

            mBackgroundBitmapAmbient = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_round_ambient)).getBitmap();
            mBackgroundSquareBitmapAmbient = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_square_ambient)).getBitmap();

            mMinBitmapAmbient = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_min_ambient)).getBitmap();
            mHourBitmapAmbient = ((BitmapDrawable) resources.getDrawable(R.drawable.dial_hour_ambient)).getBitmap();

            // The date and battery paints share the asset font and centered alignment, so the x
            // passed to drawText is the midpoint of the string.
            mBattPaint = new Paint();
            Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),"Stealth.ttf");
            mBattPaint.setTypeface(typeface);
            mBattPaint.setAntiAlias(true);
            mBattPaint.setColor(resources.getColor(R.color.battery_text_light));
            mBattPaint.setTextAlign(Paint.Align.CENTER);
            mBattPaint.setTextSize(roundTextSize);
            mBattPaint.setStyle(Paint.Style.FILL);

            mDatePaint = new Paint();
            typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),"Stealth.ttf");
            mDatePaint.setTypeface(typeface);
            mDatePaint.setAntiAlias(true);
            mDatePaint.setColor(resources.getColor(R.color.date_text_light));
            mDatePaint.setTextAlign(Paint.Align.CENTER);
            mDatePaint.setTextSize(roundTextSize);
            mDatePaint.setStyle(Paint.Style.FILL);

            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // Bitmap filtering smooths the hand bitmaps when the canvas rotates them to arbitrary
            // angles.
            mPaint.setFilterBitmap(true);

            mTime = new Time();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Insets arrive after onCreate has built the paints, so the square text size can be
            // applied to them here.
            mIsRound = insets.isRound();
            if (!mIsRound) {
                mDatePaint.setTextSize(squareTextSize);
                mBattPaint.setTextSize(squareTextSize);
            }
        }

        @Override
        public void onDestroy() {
            // Dropping the pending message stops the chain, so the handler never invalidates an
            // engine that is being destroyed.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Both flags default to false when the device does not report them.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onPropertiesChanged: low-bit ambient = " + mLowBitAmbient);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onTimeTick: ambient = " + isInAmbientMode());
            }
            // The framework calls onTimeTick once a minute, and in ambient mode the handler chain
            // is stopped, so this invalidate is then the only source of redraws.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            }
            // On low-bit ambient screens, anti-aliasing is off in ambient mode and back on when
            // interactive; on other screens the paints keep their setting.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mBattPaint.setAntiAlias(antiAlias);
                mDatePaint.setAntiAlias(antiAlias);
                mPaint.setAntiAlias(antiAlias);
            }
            invalidate();
            // Whether the timer should be running depends on whether we're in ambient mode (as well as whether we're visible), so we may need to start or stop the timer.
            updateTimer();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Only INTERRUPTION_FILTER_NONE counts as mute; any other filter restores the normal
            // rate and full alpha.
            boolean inMuteMode = (interruptionFilter == INTERRUPTION_FILTER_NONE);
            // We only need to update once a minute in mute mode.
            setInteractiveUpdateRateMs(inMuteMode ? MUTE_UPDATE_RATE_MS : NORMAL_UPDATE_RATE_MS);
            // Alpha changes only when the mute state actually flips: 100 out of 255 is about 39 %
            // opacity for text and hands, while the background, drawn with a null paint, stays
            // unaffected.
            if (mMute != inMuteMode) {
                mMute = inMuteMode;
                int alpha = inMuteMode ? 100 : 255;
                mBattPaint.setAlpha(alpha);
                mDatePaint.setAlpha(alpha);
                mPaint.setAlpha(alpha);
                invalidate();
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // ms is the fraction of the current second: in tick mode it is forced to 0 so the
            // second hand lands on whole seconds, and in sweep mode, for example, a timestamp
            // ending in ...12345 gives ms = 345.
            int ms;
            if (mSweepEnabled.equalsIgnoreCase("Tick")) {
                mTime.setToNow();
                ms = 0;
            }
            else {
                long timeMs = System.currentTimeMillis();
                mTime.set(timeMs);
                ms = (int)(timeMs%1000);
            }

            int width = bounds.width();
            int height = bounds.height();
            // The scale comes from the round dial's width even on square screens, and every bitmap
            // is multiplied by it so the hands keep their proportion to the dial: a 320 px surface
            // and a 400 px dial give 0.8.
            float scale = ((float) width) / mBackgroundBitmap.getWidth();

            Bitmap Hour;
            Bitmap HourS;
            Bitmap Minute;
            Bitmap MinuteS;
            Bitmap Second;
            Bitmap SecondS;


            // Picks the unscaled and scaled hand bitmaps for the current accent; any value other
            // than the five named ones uses orange.
            if (mAccent.equalsIgnoreCase("Dark")) {
                Hour = mHourBitmap;
                HourS = mHourScaledBitmap;
                Minute = mMinBitmap;
                MinuteS = mMinScaledBitmap;
                Second = mSecBitmap;
                SecondS = mSecScaledBitmap;
            }
            else if (mAccent.equalsIgnoreCase("Blue")) {
                Hour = mHourBitmapBlue;
                HourS = mHourScaledBitmapBlue;
                Minute = mMinBitmapBlue;
                MinuteS = mMinScaledBitmapBlue;
                Second = mSecBitmapBlue;
                SecondS = mSecScaledBitmapBlue;
            }
            else if (mAccent.equalsIgnoreCase("Cyan")) {
                Hour = mHourBitmapCyan;
                HourS = mHourScaledBitmapCyan;
                Minute = mMinBitmapCyan;
                MinuteS = mMinScaledBitmapCyan;
                Second = mSecBitmapCyan;
                SecondS = mSecScaledBitmapCyan;
            }
            else if (mAccent.equalsIgnoreCase("Green")) {
                Hour = mHourBitmapGreen;
                HourS = mHourScaledBitmapGreen;
                Minute = mMinBitmapGreen;
                MinuteS = mMinScaledBitmapGreen;
                Second = mSecBitmapGreen;
                SecondS = mSecScaledBitmapGreen;
            }
            else if (mAccent.equalsIgnoreCase("Red")) {
                Hour = mHourBitmapRed;
                HourS = mHourScaledBitmapRed;
                Minute = mMinBitmapRed;
                MinuteS = mMinScaledBitmapRed;
                Second = mSecBitmapRed;
                SecondS = mSecScaledBitmapRed;
            }
            else {
                Hour = mHourBitmapOrange;
                HourS = mHourScaledBitmapOrange;
                Minute = mMinBitmapOrange;
                MinuteS = mMinScaledBitmapOrange;
                Second = mSecBitmapOrange;
                SecondS = mSecScaledBitmapOrange;
            }

            //grab background
            Bitmap Back;
            Bitmap BackS;
            Bitmap BackC;
            Bitmap BackCS;

            // Picks the marked and _clean dial pair for the screen shape.
            if (mIsRound) {
                Back = mBackgroundBitmap;
                BackS = mBackgroundScaledBitmap;
                BackC = mBackgroundBitmapClean;
                BackCS = mBackgroundScaledBitmapClean;
            }
            else {
                Back = mBackgroundSquareBitmap;
                BackS = mBackgroundSquareScaledBitmap;
                BackC = mBackgroundSquareBitmapClean;
                BackCS = mBackgroundSquareScaledBitmapClean;
            }

            // Rescales whenever the scaled dial is null or doesn't match the bounds; all five
            // bitmaps use the same factor, and (int) truncates, so 401 px × 0.8 = 320.8 becomes
            // 320.
            if (BackS == null || BackS.getWidth() != width || BackS.getHeight() != height) {
                BackS = Bitmap.createScaledBitmap(Back,
                        (int) (Back.getWidth() * scale), (int) (Back.getHeight() * scale), true);
                BackCS = Bitmap.createScaledBitmap(BackC,
                        (int) (BackC.getWidth() * scale), (int) (BackC.getHeight() * scale), true);

                MinuteS = Bitmap.createScaledBitmap(Minute,
                        (int) (Minute.getWidth() * scale), (int) (Minute.getHeight() * scale), true);
                HourS = Bitmap.createScaledBitmap(Hour,
                        (int) (Hour.getWidth() * scale), (int) (Hour.getHeight() * scale), true);
                SecondS = Bitmap.createScaledBitmap(Second,
                        (int) (Second.getWidth() * scale), (int) (Second.getHeight() * scale), true);
            }

            Bitmap finalBack;
            // The marked dial is used only for "Show"; any other value gives the _clean dial.
            finalBack = (mDial.equalsIgnoreCase("Show")) ? BackS : BackCS;

            // The ambient dial for the current shape is rescaled on every draw, independent of the
            // size check above.
            if (mIsRound) {
                mBackgroundScaledBitmapAmbient = Bitmap.createScaledBitmap(mBackgroundBitmapAmbient,
                        (int) (mBackgroundBitmapAmbient.getWidth() * scale), (int) (mBackgroundBitmapAmbient.getHeight() * scale), true);
            }
            else {
                mBackgroundScaledSquareBitmapAmbient = Bitmap.createScaledBitmap(mBackgroundSquareBitmapAmbient,
                        (int) (mBackgroundSquareBitmapAmbient.getWidth() * scale), (int) (mBackgroundSquareBitmapAmbient.getHeight() * scale), true);
            }

            // The ambient hour and minute hands are also rescaled on every draw with the same
            // factor.
            mMinScaledBitmapAmbient = Bitmap.createScaledBitmap(mMinBitmapAmbient,
                    (int) (mMinBitmapAmbient.getWidth() * scale), (int) (mMinBitmapAmbient.getHeight() * scale), true);
            mHourScaledBitmapAmbient = Bitmap.createScaledBitmap(mHourBitmapAmbient,
                    (int) (mHourBitmapAmbient.getWidth() * scale), (int) (mHourBitmapAmbient.getHeight() * scale), true);

            Bitmap finalBackAmbient;
            if (mIsRound) {
                finalBackAmbient = mBackgroundScaledBitmapAmbient;
            }
            else {
                finalBackAmbient = mBackgroundScaledSquareBitmapAmbient;
            }
            // In interactive mode the ambient choice is replaced by the marked or _clean dial; it
            // is drawn at the origin with no paint.
            finalBackAmbient = isInAmbientMode() ? finalBackAmbient : finalBack;
            canvas.drawBitmap(finalBackAmbient,0, 0, null);

            float secRot;
            float minRot;
            float hrRot;

            float centerX = width / 2f;
            float centerY = height / 2f;

            //Show date and battery if not in ambient mode and widgets are ON
            if(!isInAmbientMode() & mWidgets.equalsIgnoreCase("Show")) {
                // "EEE dd" gives a short weekday and a two-digit day, e.g. "Tue 05", formatted
                // from a fresh Date in the default locale and zone rather than from mTime.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd");
                Date now = new Date();
                String formattedDate = sdf.format(now);
                Rect bounds1 = new Rect();
                mDatePaint.getTextBounds(formattedDate, 0, formattedDate.length(), bounds1);
                canvas.save();
                float padding = 50;
                // The y value is the text baseline, 50 px below center; the battery text sits 70
                // px below (50 × 1.4).
                canvas.drawText(formattedDate, centerX, centerY + padding, mDatePaint);
                canvas.restore();

                //battery percentage text
                int batterylevel = BatteryWrapper.getBatteryPct();
                String battString = String.format("%d%%", batterylevel);

                canvas.save();
                // Both shapes use the same position, and only the text size set from the insets
                // differs.
                if (mIsRound) {
                    canvas.drawText(battString, centerX, centerY + padding*1.4f, mBattPaint);
                }
                else {
                    canvas.drawText(battString, centerX, centerY + padding*1.4f, mBattPaint);
                }
                canvas.restore();      //END TEXT PRINTING
            }

            //TICK OR SWEEP MODE?
            if (mSweepEnabled.equalsIgnoreCase("Tick")) {
                secRot = mTime.second / 30f * (float) Math.PI;
            }
            else {
                secRot = (mTime.second + ms/1000f) / 30f * (float) Math.PI;
            }
            // The minute hand ignores seconds and moves once per minute: minute 15 gives π/2, or
            // 90°.
            minRot = (mTime.minute) / 30f * (float) Math.PI;
            // Time.hour runs 0 to 23, and dividing by 6 gives two turns a day: 15:30 gives 15.5 /
            // 6 · π ≈ 2.583π, or 465°, which the canvas draws the same as 105°, the 3:30 position.
            hrRot = ((mTime.hour + (mTime.minute / 60f)) / 6f) * (float) Math.PI;

            //draw minute hand centered at (0.5,0.785)
            float Anchor_X_Min = 0.5f;
            // The pivot of each hand bitmap is at 50 % of its width and 78.5 % of its height: the
            // canvas moves to the screen center, rotates, then shifts the bitmap so that pivot
            // lands on the center, e.g. a 40×300 hand shifts by −20, −235.5.
            float Anchor_Y_Min = 0.785f;
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate((minRot / (float) Math.PI) * 180);
            // The shift uses the accent bitmap's size even when the ambient bitmap is drawn just
            // below, so the ambient hand lines up only if its scaled size matches.
            canvas.translate(-Anchor_X_Min * MinuteS.getWidth(), -Anchor_Y_Min * MinuteS.getHeight());

            MinuteS = isInAmbientMode() ? mMinScaledBitmapAmbient : MinuteS;
            canvas.drawBitmap(MinuteS, 0, 0, mPaint);
            canvas.restore();

            //draw second hand centered at (0.5,0.785)
            if (!isInAmbientMode()) {
                float Anchor_X_Sec = 0.5f;
                float Anchor_Y_Sec = 0.785f;

                canvas.save();
                canvas.translate(centerX, centerY);
                canvas.rotate((secRot / (float) Math.PI) * 180);
                canvas.translate(-Anchor_X_Sec * SecondS.getWidth(), -Anchor_Y_Sec * SecondS.getHeight());

                canvas.drawBitmap(SecondS, 0, 0, mPaint);
                canvas.restore();
            }

            //draw hour hand centered at (0.5,0.785)
            float Anchor_X_Hr = 0.5f;
            float Anchor_Y_Hr = 0.785f;
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate((hrRot / (float) Math.PI) * 180);
            canvas.translate(-Anchor_X_Hr * HourS.getWidth(), -Anchor_Y_Hr * HourS.getHeight());

            HourS = isInAmbientMode() ? mHourScaledBitmapAmbient : HourS;
            canvas.drawBitmap(HourS, 0, 0, mPaint);
            canvas.restore();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onVisibilityChanged: " + visible);
            }
            // On becoming visible, connect the client (which leads to onConnected and a config
            // fetch), register the receivers and reload the zone.
            if (visible) {
                mGoogleApiClient.connect();
                registerReceiver();
                /* Update time zone in case it changed while we weren't visible. */
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            }
            else {
                // On hiding, drop the receivers; the data listener is removed and the client
                // disconnected only while it is connected.
                unregisterReceiver();
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
            }
            // Runs in both branches: it starts the redraw chain when visible and interactive and
            // stops it when hidden.
            updateTimer();
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);

            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // For the sticky ACTION_BATTERY_CHANGED broadcast, registerReceiver returns the last
            // sticky intent, which is read at once so the percentage is current before the next
            // broadcast arrives.
            Intent batteryStatus = AnalogWatchFaceService.this.registerReceiver(batteryReceiver, batteryFilter);
            readBatteryStats(batteryStatus);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            // The flag is cleared first, so a second call returns early even though both receivers
            // are removed below.
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);

            AnalogWatchFaceService.this.unregisterReceiver(batteryReceiver);
        }

        private boolean shouldTimerBeRunning() {
            // The chain runs only when visible and not ambient; ambient redraws come from
            // onTimeTick instead.
            return isVisible() && !isInAmbientMode();
        }

        private void initializeBatteryReceiverIfNeeded() {
            // Builds a new receiver on every call; the only call shown is the one in onCreate.
            batteryReceiver = createBatteryEventReceiver();
        }

        private BroadcastReceiver createBatteryEventReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Stores the new percentage, then redraws so the text follows each battery
                    // broadcast.
                    readBatteryStats(intent);
                    invalidate();
                }
            };
        }

        private void readBatteryStats(Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percent: level 45 of scale 50 gives 90; a missing scale defaults to 100, so
            // the level is used as is, and a missing level gives −1.
            int percent = (level * 100) / scale;

            BatteryWrapper.onBatteryLevelChanged(percent);
        }

        /**
         * Starts the {@link #mUpdateTimeHandler} timer if it should be running and isn't currently
         * or stops it if it shouldn't be running but currently is.
         */
        private void updateTimer() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "updateTimer");
            }
            // Removing first leaves at most one chain; sendEmptyMessage then triggers an immediate
            // redraw that schedules the rest.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }
        /**
         * Restarts the timer so the new tick or sweep cadence takes effect now rather than after a
         * pending delay; the other three setters only redraw.
         */
        private void setSecondSweep(String sweep){
            mSweepEnabled = sweep;
            updateTimer();
            invalidate();
        }
        private void setDial(String dial){
            mDial = dial;
            invalidate();
        }
        private void setAccent(String accent){
            mAccent= accent;
            invalidate();
        }
        private void setWidget(String widget){
            mWidgets= widget;
            invalidate();
        }

        /**
         * Called from onInterruptionFilterChanged; an equal rate returns early, and otherwise a
         * running chain is restarted so a delay computed with the old rate is dropped.
         */
        public void setInteractiveUpdateRateMs(long updateRateMs) {
            if (updateRateMs == mInteractiveUpdateRateMs) {
                return;
            }
            mInteractiveUpdateRateMs = updateRateMs;

            // Stop and restart the timer.
            if (shouldTimerBeRunning()) {
                updateTimer();
            }
        }
        /**
         * Runs from onConnected on each connection: it fetches the stored config, fills in missing
         * keys, writes it back so the item holds all four keys, then applies it.
         */
        private void updateConfigDataItemAndUiOnStartup() {
            AnalogWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient, new AnalogWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            AnalogWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);
                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }
        /**
         * Defaults match the field initializers, so a first start draws the same face before and
         * after the fetch.
         */
        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            addStringKeyIfMissing(config, "SWEEP", "Sweep");
            addStringKeyIfMissing(config, "DIAL", "Show");
            addStringKeyIfMissing(config, "ACCENT", "Dark");
            addStringKeyIfMissing(config, "WIDGET", "Show");
        }
        /**
         * Only absent keys are added; existing values, even unrecognized ones, are kept as they
         * are.
         */
        private void addStringKeyIfMissing(DataMap config, String key, String val) {
            if (!config.containsKey(key)) {
                config.putString(key, val);
            }
        }


        @Override  // DataApi.DataListener
        public void onDataChanged(DataEventBuffer dataEvents) {
            try {
                // Only changed items at the config path are applied; deletions and other paths are
                // skipped.
                for (DataEvent dataEvent : dataEvents) {
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals("/watch_face_config/Analog")) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Config DataItem updated:" + config);
                    }
                    updateUiForConfigDataMap(config);
                }
            } finally {
                // Closing in finally releases the buffer even if applying a config throws.
                dataEvents.close();
            }
        }
        /**
         * Applies each key and then redraws once if any key was recognized; the setters also
         * invalidate on their own.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            boolean uiUpdated = false;
            for (String configKey : config.keySet()) {
                if (!config.containsKey(configKey)) {
                    continue;
                }
                String configValue = config.getString(configKey);
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Found watch face config key: " + configKey + " -> "
                            + configValue);
                }
                if (updateUiForKey(configKey, configValue)) {
                    uiUpdated = true;
                }
            }
            if (uiUpdated) {
                invalidate();
            }
        }

        /**
         * Returns true for SWEEP, DIAL, ACCENT and WIDGET, passing the value unchecked to the
         * setter; any other key is logged and ignored.
         */
        private boolean updateUiForKey(String configKey, String configValue) {
            if (configKey.equals("SWEEP")) {
                setSecondSweep(configValue);
            } else if (configKey.equals("DIAL")) {
                setDial(configValue);
            } else if (configKey.equals("ACCENT")) {
                setAccent(configValue);
            } else if (configKey.equals("WIDGET")) {
                setWidget(configValue);
            } else {
                Log.w(TAG, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnected(Bundle connectionHint) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnected: " + connectionHint);
            }
            // The listener is added before the fetch so later edits are delivered;
            // onVisibilityChanged removes it when the face hides.
            Wearable.DataApi.addListener(mGoogleApiClient, Engine.this);
            updateConfigDataItemAndUiOnStartup();
        }

        @Override  // GoogleApiClient.ConnectionCallbacks
        public void onConnectionSuspended(int cause) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionSuspended: " + cause);
            }
        }

        @Override  // GoogleApiClient.OnConnectionFailedListener
        public void onConnectionFailed(ConnectionResult result) {
            // A failed connection is only logged, so the face keeps drawing with its current or
            // default config values.
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onConnectionFailed: " + result);
            }
        }



    }
    /**
     * The what code of the single message type; the handler's switch, removeMessages and the send
     * calls all key on it.
     */
    private static final int MSG_UPDATE_TIME = 0;
}
