// Stand-in for the photo-editor SDK host (not served): one of the SDK's event listeners; it joins the event manager it is given.
package ot;

import ly.img.android.pesdk.backend.model.state.manager.g_2;

public class a_2 {
    public a_2(g_2 eventManager) {
        eventManager.register(this);
    }
}
