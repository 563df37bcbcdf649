/*
 * Abstract base that connects a VideoTimeRangeSelectionActivity to Hilt, built on
 * ComponentActivity rather than AppCompatActivity. A context listener added in the constructor
 * calls injectVideoTimeRangeSelectionActivity, which obtains the component from a manager that is
 * created once on first use. After super.onCreate, inject() reads the SavedStateHandleHolder and
 * fills in default creation extras when it is invalid. onDestroy clears it, and view models use
 * Hilt's factory around the superclass one.
 */
package com.linecorp.caldanor.editor.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableVideoTimeRangeSelectionActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the unlocked null check in componentManager() sees a fully built manager.
     */
    private volatile ActivityComponentManager componentManager;
    private SavedStateHandleHolder savedStateHandleHolder;
    private final Object componentManagerLock;
    /**
     * Makes injection one-shot; it is flipped before injecting, so an exception leaves the
     * activity uninjected with no second try.
     */
    private boolean injected;
    
    InjectableVideoTimeRangeSelectionActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Registered in the constructor because ComponentActivity dispatches context availability
        // early in onCreate.
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                // Calls the injection method under this class's own name, not injectActivity.
                InjectableVideoTimeRangeSelectionActivity.this.injectVideoTimeRangeSelectionActivity();
            }
        });
    }
    
    private void inject() {
        this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
        if (this.savedStateHandleHolder.isInvalid()) {
            this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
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
    
    /**
     * Overridable hook used by componentManager(); it runs only while the field is still null,
     * under the lock.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }
    
    protected void injectVideoTimeRangeSelectionActivity() {
        if (!this.injected) {
            // The component must implement VideoTimeRangeSelectionActivityInjector and this object
            // must be a VideoTimeRangeSelectionActivity, otherwise a ClassCastException is thrown.
            this.injected = true;
            ((VideoTimeRangeSelectionActivityInjector) this.generatedComponent()).injectVideoTimeRangeSelectionActivity((VideoTimeRangeSelectionActivity) UnsafeCasts.unsafeCast(this));
        }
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
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, where the listener has already performed field injection.
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if onCreate never reached inject().
        if (this.savedStateHandleHolder != null) {
            this.savedStateHandleHolder.clear();
        }
    }
}
