/*
 * Checks the analog face through its pixels and recorded texts. Each start call sets the clock to
 * a fixed UTC instant, sends an 80-of-100 battery, puts the given settings and shows a new 320 px
 * watch, so every case begins from a known clock, battery and config; hideAll hides every watch
 * afterwards. Colours are sampled in polar terms around the centre (160, 160) with at and compared
 * within near's tolerance, while blended counts pixels that match neither of two colours, which is
 * how anti-aliased edges are detected.
 */
package dratavan.watchface.stealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** Drives the face as the start does and checks what it draws and stores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalogWatchFaceServiceTest {
    private static final String PATH = "/watch_face_config/Analog";
    // The placeholder art's colours.
    private static final int DIAL = 0xFF6D4C41, CLEAN = 0xFF37474F, AMBIENT = 0xFF1A1A1A, BATTERY = 0xFFFFEB3B;
    private static final int DARK = 0xFF9E9E9E, BLUE = 0xFF2196F3, GREEN = 0xFF4CAF50, ORANGE = 0xFFFF9800;
    // 2026-01-01 02:45:20 UTC: hour hand at 82.5 degrees, minute at 270, second at 120.
    private static final long QUARTER_TO_THREE = 1767235520000L;

    /**
     * Every watch a test shows, kept so that hideAll can hide it.
     */
    private final List<Watch> watches = new ArrayList<>();

    /**
     * Clock, battery and settings come before the Watch is built, so the face finds the sticky
     * intent and the stored config when it starts; burn-in protection is always off.
     */
    private Watch start(boolean round, boolean lowBit, long time, String... settings) {
        Watch.setClock("UTC", time);
        Watch.sendBattery(80, 100);
        Watch.putSettings(PATH, settings);
        return show(new Watch(320, round, lowBit, false));
    }

    private Watch start(String... settings) {
        return start(true, false, QUARTER_TO_THREE, settings);
    }

    private Watch show(Watch watch) {
        watches.add(watch);
        watch.show(true);
        return watch;
    }

    /** Hides the faces, so that they hear no settings that later tests put. */
    @After
    public void hideAll() {
        for (Watch watch : watches) {
            watch.show(false);
        }
    }

    /**
     * A TreeMap sorts the keys, so the string does not depend on DataMap order, e.g.
     * "{ACCENT=Blue, DIAL=Show, SWEEP=Sweep, WIDGET=Show}".
     */
    private static String stored() {
        DataMap config = Watch.storedSettings();
        Map<String, String> sorted = new TreeMap<>();
        for (String key : config.keySet()) {
            sorted.put(key, config.getString(key));
        }
        return sorted.toString();
    }

    /** The colour at a distance from the centre, in a direction given in degrees from 12 o'clock. */
    private static int at(Watch watch, double degrees, double distance) {
        // Zero degrees points to 12 o'clock and angles grow clockwise; y is subtracted because
        // screen y grows downward. E.g. 90 degrees at 110 px gives pixel (270, 160), and 270
        // degrees at 100 px gives (60, 160); the casts drop fractions.
        double radians = Math.toRadians(degrees);
        return watch.screen.getPixel((int) (160 + distance * Math.sin(radians)),
                (int) (160 - distance * Math.cos(radians)));
    }

    private static boolean near(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha; a total of up to 12
        // counts as the same colour.
        return Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) <= 12;
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08X, was %08X", expected, actual), near(expected, actual));
    }

    /** How many pixels within 100 px of the centre are near neither of the given colours. */
    private static int blended(Watch watch, int first, int second) {
        int count = 0;
        // The 200 px box around the centre is scanned, and the hypot check keeps only pixels less
        // than 100 px from the centre.
        for (int y = 60; y < 260; y++) {
            for (int x = 60; x < 260; x++) {
                int pixel = watch.screen.getPixel(x, y);
                if (!near(first, pixel) && !near(second, pixel) && Math.hypot(x - 160, y - 160) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    /** How many columns the battery text covers. */
    private static int batteryTextWidth(Watch watch) {
        int columns = 0;
        // Through the break, a column counts once if any pixel in rows 210 to 231 matches the
        // battery colour, so a wider text gives a larger count.
        for (int x = 0; x < 320; x++) {
            for (int y = 210; y < 232; y++) {
                if (near(BATTERY, watch.screen.getPixel(x, y))) {
                    columns++;
                    break;
                }
            }
        }
        return columns;
    }

    @Test
    public void drawsTheDialAndHandsAtTheTime() {
        Watch round = start("SWEEP=Tick", "ACCENT=Dark");
        // At 02:45:20 the hour hand is checked at 50 px, the minute hand at 100 px and the second
        // hand at 110 px; 200 degrees lies clear of all three, so the dial shows there.
        assertColor(DARK, at(round, 82.5, 50));
        assertColor(DARK, at(round, 270, 100));
        assertColor(DARK, at(round, 120, 110));
        assertColor(DIAL, at(round, 200, 100));
        // Outside the round dial the corner stays transparent (0); the square watch below paints
        // the dial there instead.
        assertEquals(0, round.screen.getPixel(2, 2));

        Watch square = start(false, false, QUARTER_TO_THREE, "SWEEP=Tick", "ACCENT=Dark");
        assertColor(DARK, at(square, 82.5, 50));
        assertColor(DIAL, square.screen.getPixel(2, 2));
        assertTrue(batteryTextWidth(round) > batteryTextWidth(square));
    }

    @Test
    public void looksFollowTheSettings() {
        Watch watch = start("ACCENT=Blue");
        assertColor(BLUE, at(watch, 82.5, 50));
        // Two texts are drawn: the date at index 0 and the battery at index 1; WIDGET=Hide drops
        // both.
        assertEquals(2, watch.texts.size());

        // putSettings idles, so the watch has already redrawn by the next check; the test expects
        // the Purple accent to draw in ORANGE.
        Watch.putSettings(PATH, "ACCENT=Purple", "DIAL=Hide", "WIDGET=Hide");
        assertColor(ORANGE, at(watch, 82.5, 50));
        assertColor(CLEAN, at(watch, 200, 100));
        assertEquals(0, watch.texts.size());
    }

    @Test
    public void batteryTextFollowsTheStickyIntentAndEachBroadcast() {
        Watch watch = start();
        assertEquals("80%", watch.texts.get(1));
        watch.show(false);
        // Sent while hidden: 45 of 50 shows as 90% once the face is visible, read from the sticky
        // intent.
        Watch.sendBattery(45, 50);
        watch.show(true);
        assertTrue(watch.texts.get(0).matches("\\w{3} \\d{2}"));
        assertEquals("90%", watch.texts.get(1));

        int frames = watch.frames;
        // While the face is visible, each battery broadcast draws exactly one frame.
        Watch.sendBattery(20, 100);
        assertEquals(frames + 1, watch.frames);
        assertEquals("20%", watch.texts.get(1));
        Watch.sendBattery(-1, 100);
        assertEquals("-1%", watch.texts.get(1));
    }

    @Test
    public void tickAndSweepSecondsAndTheTimer() {
        // 01:30:15.5: the second hand sweeps to 93 degrees and ticks at 90.
        Watch watch = start(true, false, 1767231015500L, "SWEEP=Sweep");
        // 15.5 s into the minute, sweep puts the second hand at 15.5 × 6 = 93 degrees, while 90
        // degrees, where a tick would place it, still shows the dial.
        assertColor(DARK, at(watch, 93, 110));
        assertColor(DIAL, at(watch, 90, 110));
        // In sweep mode, a single millisecond of looper time already brings a new frame.
        int frames = watch.frames;
        Watch.run(1);
        assertEquals(frames + 1, watch.frames);

        Watch.putSettings(PATH, "SWEEP=Tick");
        assertColor(DARK, at(watch, 90, 110));
        // After run(1) the clock is at 15.501 s, so the next whole second is 499 ms away: run(498)
        // draws nothing, and one more millisecond draws the tick.
        frames = watch.frames;
        Watch.run(498);
        assertEquals(frames, watch.frames);
        Watch.run(1);
        assertEquals(frames + 1, watch.frames);

        watch.setAmbient(true);
        frames = watch.frames;
        // Ambient, hidden and destroyed faces each draw no timed frames across 2000 ms.
        Watch.run(2000);
        assertEquals(frames, watch.frames);
        watch.setAmbient(false);
        watch.show(false);
        frames = watch.frames;
        Watch.run(2000);
        assertEquals(frames, watch.frames);
        watch.show(true);
        watch.engine.onDestroy();
        frames = watch.frames;
        Watch.run(2000);
        assertEquals(frames, watch.frames);
    }

    @Test
    public void ambientDrawsAmbientArtWithoutAntiAliasOnLowBitScreens() {
        Watch lowBit = start(true, true, QUARTER_TO_THREE, "ACCENT=Blue");
        lowBit.setAmbient(true);
        // Low-bit ambient draws the hands white on the AMBIENT background with no texts, and a
        // blended count of 0 shows that no anti-aliased edge pixels are left.
        assertColor(Color.WHITE, at(lowBit, 82.5, 50));
        assertColor(Color.WHITE, at(lowBit, 270, 100));
        assertColor(AMBIENT, at(lowBit, 120, 110));
        assertEquals(0, lowBit.texts.size());
        assertEquals(0, blended(lowBit, AMBIENT, Color.WHITE));

        lowBit.setAmbient(false);
        Watch.putSettings(PATH, "ACCENT=Blue", "WIDGET=Hide");
        // Back in interactive mode, the Blue hand's edges blend into the dial again.
        assertTrue(blended(lowBit, DIAL, BLUE) > 0);

        Watch plain = start(true, false, QUARTER_TO_THREE, "ACCENT=Blue");
        plain.setAmbient(true);
        // Without the low-bit property, ambient keeps anti-aliasing, so blended pixels appear.
        assertTrue(blended(plain, AMBIENT, Color.WHITE) > 0);
    }

    @Test
    public void muteDimsThePaints() {
        Watch watch = start("ACCENT=Blue");
        watch.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // invalidate plus idle forces a fresh frame, so the check sees the paints under PRIORITY,
        // which stay undimmed.
        watch.engine.invalidate();
        Watch.idle();
        assertColor(BLUE, at(watch, 82.5, 50));

        watch.setInterruptionFilter(WatchFaceService.INTERRUPTION_FILTER_NONE);
        // The expected colour is the accent drawn at alpha 100 over the dial, channel by channel:
        // for red, (33 × 100 + 109 × 155) / 255 = 79.
        int dimmed = Color.rgb((Color.red(BLUE) * 100 + Color.red(DIAL) * 155) / 255,
                (Color.green(BLUE) * 100 + Color.green(DIAL) * 155) / 255,
                (Color.blue(BLUE) * 100 + Color.blue(DIAL) * 155) / 255);
        assertColor(dimmed, at(watch, 82.5, 50));
        // Muted, the face redraws only at the next whole minute, 40 s after 02:45:20.
        int frames = watch.frames;
        // 39,999 ms brings the clock to just before 02:46:00; the final millisecond reaches the
        // minute and draws one frame.
        Watch.run(39999);
        assertEquals(frames, watch.frames);
        Watch.run(1);
        assertEquals(frames + 1, watch.frames);

        watch.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        assertColor(BLUE, at(watch, 82.5, 50));
    }

    @Test
    public void timeZoneBroadcastAndBecomingVisibleMoveTheHourHand() {
        Watch watch = start("SWEEP=Tick", "WIDGET=Hide");
        // Etc/GMT-3 is three hours ahead of UTC, so 02:45 becomes 05:45 and the hour hand sits at
        // 5 × 30 + 22.5 = 172.5 degrees; onTimeTick plus idle draws that frame.
        Watch.sendTimeZone("Etc/GMT-3");
        watch.engine.onTimeTick();
        Watch.idle();
        assertColor(DARK, at(watch, 172.5, 60));

        watch.show(false);
        // The default zone changes while the face is hidden and no broadcast is sent; becoming
        // visible is enough for the face to use it: Etc/GMT+2 gives 00:45, with the hour hand at
        // 22.5 degrees.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+2"));
        watch.show(true);
        assertColor(DARK, at(watch, 22.5, 50));
    }

    @Test
    public void settingsSyncFillsDefaultsAndFollowsChangesWhileVisible() {
        Watch watch = start("ACCENT=Blue");
        // Only ACCENT was put; the face wrote the other three keys back with their defaults.
        assertEquals("{ACCENT=Blue, DIAL=Show, SWEEP=Sweep, WIDGET=Show}", stored());
        assertColor(BLUE, at(watch, 82.5, 50));

        ShadowLog.clear();
        // FOO is logged and skipped, while the known ACCENT=Green still takes effect.
        Uri uri = Watch.putSettings(PATH, "ACCENT=Green", "FOO=bar");
        assertColor(GREEN, at(watch, 82.5, 50));
        assertTrue(ShadowLog.getLogsForTag("AnalogWatchFaceService").stream()
                .anyMatch(log -> log.msg.equals("Ignoring unknown config key: FOO")));

        // A put at another path and the deletion of the face's own item both leave the face on
        // GREEN.
        Watch.putSettings("/watch_face_config/Other", "ACCENT=Red");
        Wearable.DataApi.deleteDataItems(Watch.client(), uri);
        watch.engine.onTimeTick();
        Watch.idle();
        assertColor(GREEN, at(watch, 82.5, 50));

        // Hidden, the face hears no more changes; a new face finds nothing stored and writes defaults.
        watch.show(false);
        // With the item deleted, the new face finds nothing stored and writes the full default
        // set, Dark accent included; the hidden first watch stays GREEN.
        Watch other = show(new Watch(320, true, false, false));
        assertEquals("{ACCENT=Dark, DIAL=Show, SWEEP=Sweep, WIDGET=Show}", stored());
        assertColor(DARK, at(other, 82.5, 50));
        watch.engine.onTimeTick();
        Watch.idle();
        assertColor(GREEN, at(watch, 82.5, 50));
    }
}
