/*
 * Holds one battery percent for the whole process: init reads BATTERY_PROPERTY_CAPACITY from
 * BatteryManager, and onBatteryLevelChanged overwrites it with each later value.
 */
package dratavan.watchface.stealth;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Keeps the battery percent for the watch face: read from the battery at init, then the one that
 * each battery broadcast reports.
 */
public class BatteryWrapper {
    /**
     * Static, so all callers share one value, and it reads 0 until init or onBatteryLevelChanged
     * runs.
     */
    private static int sBatteryPct;

    public static void init(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        sBatteryPct = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static void onBatteryLevelChanged(int batteryPct) {
        sBatteryPct = batteryPct;
    }

    public static int getBatteryPct() {
        return sBatteryPct;
    }
}
