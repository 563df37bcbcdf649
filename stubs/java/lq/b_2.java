// Stand-in for the photo-editor SDK host (not served): one of the SDK's event listeners; it joins the event manager it is given.
package lq;

import ly.img.android.pesdk.backend.model.state.manager.g_2;

public class b_2 {
    public b_2(g_2 eventManager) {
        eventManager.register(this);
    }
}
