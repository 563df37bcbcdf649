/*
 * Builds a text report of the device's displays for diagnostics. It asks the system DisplayManager
 * for every display and writes one line per display from its real metrics.
 */
package com.navercorp.nelo2.android.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtil {
    /**
     * One line per display the device has: its id, name, size in pixels, density and rotation.
     */
    public static String collectDisplays(Context context) {
        StringBuilder sb = new StringBuilder();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Without the display service the report is a fixed line instead of a list.
        if (displayManager == null) {
            return "No information\n";
        }
        for (Display display : displayManager.getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics give the full panel size, system bars included.
            display.getRealMetrics(metrics);
            // A line reads like "id: 0, name: Built-in Screen, size: 1080x2400, densityDpi: 420,
            // rotation: 0"; rotation is a Surface constant from 0 to 3.
            sb.append("id: ").append(display.getDisplayId())
                    .append(", name: ").append(display.getName())
                    .append(", size: ").append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                    .append(", densityDpi: ").append(metrics.densityDpi)
                    .append(", rotation: ").append(display.getRotation())
                    .append('\n');
        }
        // With no displays the report is an empty string.
        return sb.toString();
    }
}
