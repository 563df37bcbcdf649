package com.linecorp.caldanor.zenretia.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base for ZenreTiaActivity. The package-private constructor keeps subclasses inside this package.
 */
public abstract class InjectableZenreTiaActivity extends AppCompatActivity implements tu.c_2 {
    /**
     * Volatile so that threads skipping the lock see a fully constructed manager.
     */
    private volatile qu.a_2 componentManager;
    private final Object componentManagerLock;
    private boolean injected;
    
    InjectableZenreTiaActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableZenreTiaActivity.this.injectActivity();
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
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, which has already dispatched the context and injected the
        // fields.
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.componentManager().a();
    }
    
    /**
     * Called at most once, under the lock in componentManager(). Override it to supply a different
     * manager.
     */
    protected qu.a_2 createComponentManager() {
        return new qu.a_2(this);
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
    
    protected void injectActivity() {
        // The casts require d() to implement ZenreTiaActivityInjector and this to resolve to an
        // ZenreTiaActivity. Otherwise a ClassCastException is thrown.
        if (!this.injected) {
            // Set before injecting, so later calls are no-ops even if injection threw.
            this.injected = true;
            ((ZenreTiaActivityInjector) this.d()).injectZenreTiaActivity((ZenreTiaActivity) tu.e_2.a(this));
        }
    }
}
