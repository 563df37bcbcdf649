/*
 * Extends ImglyEventDispatcher: the constructor hands its h_2 state manager to the superclass,
 * a(g_2) builds twenty-five objects from ly.img.android.pesdk packages, each given the same g_2,
 * and f maps a target object to a class from the static map EventAccessors.accessorClasses. What f
 * returns depends entirely on what that map holds when it runs, and neither override keeps any
 * state of its own.
 */
package com.linecorp.usersticker;

import androidx.annotation.Keep;

import com.linecorp.usersticker.events.EventAccessors;

import ly.img.android.pesdk.backend.frame.k;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;
import ly.img.android.pesdk.backend.model.state.manager.g_2;
import ly.img.android.pesdk.backend.model.state.manager.h_2;

public class IMGLYEvents extends ImglyEventDispatcher {

    @Keep
    public IMGLYEvents(h_2 stateManager) {
        super(stateManager);
    }

    @Override
    public void a(g_2 stateManager) {
        new ly.img.android.pesdk.a.a.c.a(stateManager);
        new ly.img.android.pesdk.ui.sticker.a(stateManager);
        new ly.img.android.pesdk.ui.l.a(stateManager);
        new ly.img.android.pesdk.a.d.b.a(stateManager);
        new ly.img.android.pesdk.a.c.a.a(stateManager);
        new ly.img.android.pesdk.ui.a(stateManager);
        new ly.img.android.pesdk.a.d.a.a(stateManager);
        new ly.img.android.pesdk.ui.o.a(stateManager);
        new ly.img.android.pesdk.ui.p.a(stateManager);
        new ly.img.android.pesdk.ui.transform.a(stateManager);
        new k(stateManager);
        new ly.img.android.pesdk.ui.j.a(stateManager);
        new ly.img.android.pesdk.ui.text_design.a(stateManager);
        new ly.img.android.pesdk.a.a.d.a(stateManager);
        new ly.img.android.pesdk.ui.s.a(stateManager);
        new ly.img.android.pesdk.ui.overlay.a(stateManager);
        new ly.img.android.pesdk.a.b.a.a(stateManager);
        new ly.img.android.pesdk.a.a.b.a(stateManager);
        new ly.img.android.pesdk.ui.adjustment.a(stateManager);
        new ly.img.android.pesdk.ui.r.a(stateManager);
        new ly.img.android.pesdk.assets.filter.basic.b_2(stateManager);
        new ly.img.android.pesdk.backend.overlay.a(stateManager);
        new ly.img.android.pesdk.backend.text_design.a(stateManager);
        new ly.img.android.pesdk.a.a.a.b_2(stateManager);
        new ly.img.android.pesdk.ui.filter.a(stateManager);
    }

    // Looks up the class registered for the target's class or its nearest registered superclass.
    @Override
    protected Class<?> f(Object target) {
        // A null target fails here with NullPointerException before any lookup.
        Class<?> key = target.getClass();

        Class<?> value = EventAccessors.accessorClasses.get(key);
        // Example: for a target of class C extending B, where only B is registered, get(C) is
        // null, key moves to B, B's entry is found and returned; with nothing registered the walk
        // reaches Object and returns whatever is stored for Object, possibly null.
        while (value == null) {
            key = key.getSuperclass();
            value = EventAccessors.accessorClasses.get(key);
            // The lookup runs before this check, so the entry for Object itself is still consulted
            // before the walk stops.
            if (key == null || key == Object.class) {
                return value;
            }
        }
        return value;
    }
}
