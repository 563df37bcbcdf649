/*
 * Static setters that each store one dependency into a LoginMenuFragment field, so fields can be
 * filled individually from this package.
 */
package fragment;

import analytics.AnalyticsTracker;
import app.imageutil.LanGateway;
import app.prefs.AppPreferences;
import app.caldanor.routing.RouteNavigator;
import caldanor.fragment.LoginMenuFragment;

public final class LoginMenuFragmentFieldSetter {
    /**
     * The fragment lives in another package, so every field assigned here must be public. Each
     * call overwrites the field with no null check.
     */
    public static void setLanUtil(LoginMenuFragment item, LanGateway dependency) {
        item.lanUtil = dependency;
    }

    public static void setNavigator(LoginMenuFragment item, RouteNavigator dependency) {
        item.navigator = dependency;
    }

    public static void setTrackingUtil(LoginMenuFragment item, AnalyticsTracker dependency) {
        item.trackingUtil = dependency;
    }

    public static void setUserPreference(LoginMenuFragment item, AppPreferences dependency) {
        item.userPreference = dependency;
    }
}
