/*
 * Dispatches image-editor events by constructing a fixed series of listener objects, each handed
 * the same event manager, and by resolving which wrapper class applies to an object. The
 * constructor only forwards the state manager to ImglyEventDispatcher, and f answers class lookups
 * against ph.a_2.a.
 */
package com.linecorp.caldanor;

import androidx.annotation.Keep;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.h_2;

import mq.b_2;

import tq.a_2;

public class IMGLYEvents extends ImglyEventDispatcher {

    @Keep
    public IMGLYEvents(h_2 stateManager) {
        super(stateManager);
    }

    @Override
    public void a(g_2 eventManager) {
        // Registers the global event listeners with the given manager.
        new a_2(eventManager);
        new qq.a_2(eventManager);
        new sq.a_2(eventManager);
        new tr.a_2(eventManager);
        new nt.a_2(eventManager);
        new kt.a_2(eventManager);
        new ct.a_2(eventManager);
        new ut.a_2(eventManager);
        new rs.a_2(eventManager);
        new b_2(eventManager);
        new lq.b_2(eventManager);
        new as.a_2(eventManager);
        new us.a_2(eventManager);
        new ys.a_2(eventManager);
        new st.a_2(eventManager);
        new jr.g_2(eventManager);
        new oq.a_2(eventManager);
        new nq.a_2(eventManager);
        new ft.a_2(eventManager);
        new rq.a_2(eventManager);
        new et.a_2(eventManager);
        new qt.a_2(eventManager);
        new ss.a_2(eventManager);
        new ot.a_2(eventManager);
        new pq.a_2(eventManager);
    }

    @Override
    protected Class<?> f(Object obj) {
        // Walks up the class hierarchy until a registered wrapper class is found.
        Class<?> cls = obj.getClass();
        Class<?> clsOfWrapper = ph.a_2.a.get(cls);
        // For an object of class C extending B, a miss on C moves to B, and a hit there returns
        // B's entry. The exit test runs after the lookup, so Object.class itself is tried before
        // null is returned.
        while (clsOfWrapper == null) {
            cls = cls.getSuperclass();
            clsOfWrapper = ph.a_2.a.get(cls);
            if(cls == null || cls == Object.class) break;
        }

        return clsOfWrapper;
    }
}
