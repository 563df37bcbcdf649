// Stand-in for the photo-editor SDK host (not served): one of the SDK's event listeners; it joins the event manager it is given.
package jr;

public class g_2 {
    public g_2(ly.img.android.pesdk.backend.model.state.manager.g_2 eventManager) {
        eventManager.register(this);
    }
}
