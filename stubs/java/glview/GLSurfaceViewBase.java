// Part of the GLSurfaceView stand-in (see GLSurfaceView.kt): the opaque flag its views set.
package glview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class GLSurfaceViewBase extends SurfaceView {
    private boolean opaque = true;

    public GLSurfaceViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }
}
