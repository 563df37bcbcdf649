/*
 * Abstract base that connects an activity to Hilt through StickerActivityInjector. The target is
 * an ApngEncoderTestActivity, not a class named after this base. A context listener added in the
 * constructor triggers injectActivity once, which fetches the component from the lazily created
 * manager. After super.onCreate, inject() fetches the SavedStateHandleHolder and hands it the
 * default creation extras when it is invalid. onDestroy clears the holder, and the view-model
 * factory is Hilt's activity factory wrapped around the superclass one.
 */
package com.linecorp.caldanor.animatedsticker.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableStickerActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the manager created under the lock is seen complete by readers that take the
     * fast, unlocked path.
     */
    private volatile ActivityComponentManager componentManager;
    private SavedStateHandleHolder savedStateHandleHolder;
    private final Object componentManagerLock;
    /**
     * One-way flag: once true, later context callbacks skip injection, even if the first attempt
     * threw.
     */
    private boolean injected;
    
    InjectableStickerActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Must happen in the constructor, before onCreate dispatches context availability to its
        // listeners.
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableStickerActivity.this.injectActivity();
            }
        });
    }
    
    private void inject() {
        this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
        if (this.savedStateHandleHolder.isInvalid()) {
            this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
        }
    }
    
    protected void injectActivity() {
        if (!this.injected) {
            // Only ApngEncoderTestActivity instances can pass the cast below; any other subclass
            // fails with a ClassCastException, as does a component that does not implement
            // StickerActivityInjector.
            this.injected = true;
            ((StickerActivityInjector) this.generatedComponent()).injectStickerActivity((ApngEncoderTestActivity) UnsafeCasts.unsafeCast(this));
        }
    }
    
    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Called after super.onCreate, by which time the listener has already injected the fields.
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.savedStateHandleHolder != null) {
            // The holder stays null if inject() never ran, which the check allows for.
            this.savedStateHandleHolder.clear();
        }
    }
    
    /**
     * Overridable factory for the manager; componentManager() calls it only while the field is
     * still null and under the lock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }
    
    // Lazily creates the component manager with double-checked locking.
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
