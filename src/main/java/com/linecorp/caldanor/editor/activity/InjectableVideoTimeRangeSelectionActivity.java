package com.linecorp.caldanor.editor.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base for VideoTimeRangeSelectionActivity. It extends ComponentActivity rather than
 * AppCompatActivity, and the package-private constructor keeps subclasses inside this package.
 */
public abstract class InjectableVideoTimeRangeSelectionActivity extends ComponentActivity implements tu.c_2 {
    /**
     * Volatile so that threads skipping the lock see a fully constructed manager.
     */
    private volatile qu.a_2 componentManager;
    private final Object componentManagerLock;
    private boolean injected;
    
    InjectableVideoTimeRangeSelectionActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                // Calls the injection method specific to this class, not injectActivity.
                InjectableVideoTimeRangeSelectionActivity.this.injectVideoTimeRangeSelectionActivity();
            }
        });
    }
    
    private void inject() {
        this.componentManager().c();
    }
    
    @Override
    public final Object d() {
        return this.componentManager().d();
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return pu.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
    
    /**
     * Called at most once, under the lock in componentManager(). Override it to supply a different
     * manager.
     */
    protected qu.a_2 createComponentManager() {
        return new qu.a_2(this);
    }
    
    protected void injectVideoTimeRangeSelectionActivity() {
        // The casts require d() to implement the injector and this to resolve to a
        // VideoTimeRangeSelectionActivity. Otherwise a ClassCastException is thrown.
        if (!this.injected) {
            // Set before injecting, so repeat calls do nothing and a throwing injection is not
            // retried.
            this.injected = true;
            ((VideoTimeRangeSelectionActivityInjector) this.d()).injectVideoTimeRangeSelectionActivity((VideoTimeRangeSelectionActivity) tu.e_2.a(this));
        }
    }
    
    // Lazily creates the component manager with double-checked locking.
    public final qu.a_2 componentManager() {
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
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.componentManager().a();
    }
}
