package analytics3;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the app attaches to every event: user properties ("up") and extra params ("ex"). Empty
 * maps are not sent.
 */
class CustomInfo {
    final Map<String, String> userProperties = new HashMap<>();
    final Map<String, String> extraParams = new HashMap<>();
}
