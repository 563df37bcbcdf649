// Stand-in for the photo-editor SDK host (not served): the SDK's registry of wrapper classes, by the class they wrap.
package ph;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {
    public static final Map<Class<?>, Class<?>> a = new HashMap<>();
}
