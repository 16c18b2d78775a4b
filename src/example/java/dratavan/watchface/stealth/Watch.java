/*
 * Plays the watch under Robolectric for the analog face: the constructor builds the service and
 * its engine, hands the engine this object as its SurfaceHolder and replays insets and screen
 * properties, so every frame the engine draws lands in the screen Bitmap through lockCanvas.
 * Static methods set the clock and zone, send battery and time-zone broadcasts, and put or read
 * Data layer settings; instance methods pass on visibility, ambient and interruption changes. Each
 * of these ends by idling the main looper, where CanvasWatchFaceService's engine queues its
 * frames, so the caller sees the redraw and any callback result as soon as the call returns.
 */
package dratavan.watchface.stealth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Does Wear OS's part for the watch face under Robolectric, and no more: creates the service and
 * its engine, gives the engine a surface over a Bitmap, and passes on what a watch tells a face.
 * The companion app's part, putting settings into the Data layer, is here too.
 */
public class Watch implements SurfaceHolder {
    /**
     * Every frame lands in this ARGB_8888 bitmap, which starts fully transparent; its width and
     * height also give the bounds the engine draws in, through getSurfaceFrame.
     */
    public final Bitmap screen;
    public final CanvasWatchFaceService.Engine engine;
    /** The texts drawn in the last frame. */
    public final List<String> texts = new ArrayList<>();
    /**
     * Counts calls to lockCanvas, which the engine makes once per drawn frame; callers read it
     * before and after running the looper to tell whether a frame was drawn.
     */
    public int frames;

    /**
     * onCreate(this) has to come first, since the engine's frames lock the canvas of the holder it
     * stores there; insets and properties follow so that shape and screen flags are in place
     * before show(true) brings the first visible frame.
     */
    public Watch(int size, boolean round, boolean lowBitAmbient, boolean burnInProtection) {
        screen = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // setupService creates the service and runs its onCreate; the cast holds only while the
        // face's engine is a canvas engine, and any other engine would throw ClassCastException
        // here.
        engine = (CanvasWatchFaceService.Engine)
                Robolectric.setupService(AnalogWatchFaceService.class).onCreateEngine();
        engine.onCreate(this);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, lowBitAmbient);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, burnInProtection);
        engine.onPropertiesChanged(properties);
    }

    /** Sets the watch's time zone and clock; the clock only moves forward. */
    public static void setClock(String zone, long millis) {
        // Sets the JVM-wide default, so every TimeZone.getDefault() reader, the face among them,
        // sees this zone until something sets it again.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        SystemClock.setCurrentTimeMillis(millis);
    }

    /** Sends the battery broadcast, sticky as the system's is; a negative level is left out. */
    public static void sendBattery(int level, int scale) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, scale);
        // A negative level sends the intent with the scale alone; AnalogWatchFaceServiceTest
        // expects "-1%" on screen for that case.
        if (level >= 0) {
            battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        }
        // Sticky, so a receiver registered later still gets this latest intent when it registers;
        // e.g. 45 sent at scale 50 while the face is hidden shows as 90% once it is shown again.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        idle();
    }

    public static void sendTimeZone(String zone) {
        // Not sticky: only receivers registered now hear it, and the JVM default zone stays as
        // setClock left it.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone));
        idle();
    }

    /**
     * Puts settings ("KEY=value" each) at a path of the Data layer, as the companion app does, and
     * returns the item's URI.
     */
    public static Uri putSettings(String path, String... settings) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        for (String setting : settings) {
            // The limit of 2 splits at the first '=' only, so "KEY=a=b" stores "a=b"; a setting
            // with no '=' throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last
            // value.
            String[] keyValue = setting.split("=", 2);
            request.getDataMap().putString(keyValue[0], keyValue[1]);
        }
        // A one-element array, because the lambda can't assign a local; it is still null if the
        // result callback has not run by the time idle() returns.
        Uri[] uri = new Uri[1];
        Wearable.DataApi.putDataItem(client(), request.asPutDataRequest())
                .setResultCallback(result -> uri[0] = result.getDataItem().getUri());
        idle();
        return uri[0];
    }

    public static DataMap storedSettings() {
        // Same one-element-array pattern; null comes back if the two chained callbacks have not
        // both run during idle().
        DataMap[] stored = new DataMap[1];
        AnalogWatchFaceUtil.fetchConfigDataMap(client(), config -> stored[0] = config);
        idle();
        return stored[0];
    }

    public static GoogleApiClient client() {
        // A new client on every call, never connected; the Data layer calls here take it as it is.
        return new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
    }

    /** Runs what is due on the main looper, or all that comes due within the given time. */
    public static void idle() {
        // Runs only tasks that are already due, without moving the clock, so frames scheduled for
        // later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void run(long millis) {
        // Moves the clock forward by millis and runs each task as its time comes; e.g. with a tick
        // frame 499 ms away, run(498) draws nothing and a following run(1) draws it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void show(boolean visible) {
        // Idling makes the frame that the engine queues for this change draw before the method
        // returns.
        engine.onVisibilityChanged(visible);
        idle();
    }

    public void setAmbient(boolean ambient) {
        engine.onAmbientModeChanged(ambient);
        idle();
    }

    public void setInterruptionFilter(int filter) {
        engine.onInterruptionFilterChanged(filter);
        idle();
    }

    public void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public Canvas lockCanvas() {
        // texts is cleared on every lock, so it holds only the latest frame's strings.
        frames++;
        texts.clear();
        return new Canvas(screen) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rect is ignored: every frame gets the whole screen.
        return lockCanvas();
    }

    /**
     * Nothing to post: the canvas drew straight into screen, which already is the displayed
     * result.
     */
    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }
}
