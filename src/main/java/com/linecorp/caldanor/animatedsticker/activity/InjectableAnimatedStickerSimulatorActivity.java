package com.linecorp.caldanor.animatedsticker.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base for AnimatedStickerSimulatorActivity. The package-private constructor keeps subclasses
 * inside this package.
 */
public abstract class InjectableAnimatedStickerSimulatorActivity extends AppCompatActivity implements tu.c_2 {
    /**
     * Volatile so that threads skipping the lock see a fully constructed manager.
     */
    private volatile qu.a_2 componentManager;
    private final Object componentManagerLock;
    private boolean injected;
    
    InjectableAnimatedStickerSimulatorActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Registered in the constructor so the listener exists before onCreate dispatches the
        // context.
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableAnimatedStickerSimulatorActivity.this.injectActivity();
            }
        });
    }
    
    private void inject() {
        this.componentManager().c();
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
    
    /**
     * Called at most once, under the lock in componentManager(). Override it to supply a different
     * manager.
     */
    protected qu.a_2 createComponentManager() {
        return new qu.a_2(this);
    }
    
    @Override
    public final Object d() {
        return this.componentManager().d();
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return pu.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
    
    protected void injectActivity() {
        // The casts require d() to implement the injector and this to resolve to an
        // AnimatedStickerSimulatorActivity. Otherwise a ClassCastException is thrown.
        if (!this.injected) {
            // Set before injecting, so repeat calls do nothing and a throwing injection is not
            // retried.
            this.injected = true;
            ((AnimatedStickerSimulatorActivityInjector) this.d()).injectAnimatedStickerSimulatorActivity((AnimatedStickerSimulatorActivity) tu.e_2.a(this));
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, and creates a manager if none was made yet.
        this.componentManager().a();
    }
}
