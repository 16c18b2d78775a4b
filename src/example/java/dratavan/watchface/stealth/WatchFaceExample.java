/*
 * Runs one scene of the analog face from system properties, saves the screen as a PNG, and prints
 * the stored settings, the frame count and the last frame's texts. The order matters: the clock
 * and the sticky battery intent come before the Watch, so the face finds them when it starts;
 * settings are put before show(true), so the first frame uses them; and later changes (change,
 * ambient, mute, new zone or battery) arrive while the face is visible. Watch.run then lets timed
 * frames happen before the screen is saved.
 */
package dratavan.watchface.stealth;

import android.app.NotificationManager;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.wearable.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the watch face as a watch would and saves what it shows as a PNG. Each option
 * is a system property (-Dface.accent=Red ...); the README lists them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceExample {

    @Test
    public void run() throws Exception {
        String zone = option("zone", "UTC");
        LocalDate date = LocalDate.parse(option("date", LocalDate.now().toString()));
        LocalTime time = LocalTime.parse(option("time", "10:08:30"));
        // The local date and time are read in the given zone and turned into epoch milliseconds;
        // e.g. 2026-01-01 with 10:08:30 in UTC sets the clock to 10:08:30 UTC on that day.
        Watch.setClock(zone, date.atTime(time).atZone(ZoneId.of(zone)).toInstant().toEpochMilli());
        Watch.sendBattery(Integer.parseInt(option("battery", "80")), Integer.parseInt(option("scale", "100")));

        // Any shape other than exactly "square" gives a round watch.
        Watch watch = new Watch(Integer.parseInt(option("size", "320")), !option("shape", "round").equals("square"),
                Boolean.parseBoolean(option("lowbit", "false")), Boolean.parseBoolean(option("burnin", "false")));
        List<String> settings = new ArrayList<>();
        // Option names are these keys in lower case, so -Dface.accent=Red becomes the setting
        // "ACCENT=Red".
        for (String key : new String[] {"SWEEP", "DIAL", "ACCENT", "WIDGET"}) {
            String value = option(key.toLowerCase(), null);
            if (value != null) {
                settings.add(key + "=" + value);
            }
        }
        if (!settings.isEmpty()) {
            Watch.putSettings(AnalogWatchFaceUtil.PATH_WITH_FEATURE, settings.toArray(new String[0]));
        }
        watch.show(true);

        String change = option("change", null);
        if (change != null) {
            // As a companion would: the stored settings with the one changed.
            DataMap stored = Watch.storedSettings();
            // Stored keys come first and the change last; because putString on the same key
            // overwrites, e.g. "ACCENT=Red" replaces the stored accent while the other keys are
            // kept.
            List<String> changed = new ArrayList<>();
            for (String key : stored.keySet()) {
                changed.add(key + "=" + stored.getString(key));
            }
            changed.add(change);
            Watch.putSettings(AnalogWatchFaceUtil.PATH_WITH_FEATURE, changed.toArray(new String[0]));
        }
        watch.setAmbient(Boolean.parseBoolean(option("ambient", "false")));
        // mute=true selects INTERRUPTION_FILTER_NONE; any other value selects
        // INTERRUPTION_FILTER_ALL.
        watch.setInterruptionFilter(Boolean.parseBoolean(option("mute", "false"))
                ? WatchFaceService.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALL);
        String newZone = option("newzone", null);
        if (newZone != null) {
            Watch.sendTimeZone(newZone);
        }
        String newBattery = option("newbattery", null);
        if (newBattery != null) {
            // Reuses the scale option, so the new level is read against the same scale as the
            // first.
            Watch.sendBattery(Integer.parseInt(newBattery), Integer.parseInt(option("scale", "100")));
        }
        // Defaults to 1000 ms of looper time, so timed redraws can happen before the screen is
        // saved.
        Watch.run(Long.parseLong(option("run", "1000")));

        String out = option("out", "target/face.png");
        watch.save(out);
        System.out.println("settings: " + Watch.storedSettings());
        System.out.println("frames: " + watch.frames + ", texts of the last: " + watch.texts);
        System.out.println("saved: " + out);
    }

    private static String option(String name, String fallback) {
        // Every option is read as a system property prefixed "face."; fallback is returned when
        // the property is unset, and a null fallback marks an option that is skipped when absent.
        return System.getProperty("face." + name, fallback);
    }
}
