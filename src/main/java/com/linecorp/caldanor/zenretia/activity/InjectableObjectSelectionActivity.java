/*
 * Abstract base that connects an ObjectSelectionActivity to Hilt. A context listener added in the
 * constructor runs injectActivity a single time, which gets the component from the manager and
 * lets it set the activity's fields. The manager is created on first use with a volatile field and
 * a lock. After super.onCreate, inject() obtains the SavedStateHandleHolder and gives it default
 * creation extras when invalid. onDestroy clears it, and the view-model factory is Hilt's wrapped
 * around the superclass factory.
 */
package com.linecorp.caldanor.zenretia.activity;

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

public abstract class InjectableObjectSelectionActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the double-checked creation publishes a completely constructed manager.
     */
    private volatile ActivityComponentManager componentManager;
    private SavedStateHandleHolder savedStateHandleHolder;
    private final Object componentManagerLock;
    /**
     * Guards injectActivity; once true, further calls return without injecting.
     */
    private boolean injected;
    
    InjectableObjectSelectionActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Adding the listener here guarantees it exists before onCreate signals context
        // availability.
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableObjectSelectionActivity.this.injectActivity();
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
        // The casts require generatedComponent() to implement ObjectSelectionActivityInjector and this to resolve
        // to an ObjectSelectionActivity. Otherwise a ClassCastException is thrown.
        if (!this.injected) {
            // Set first, so a thrown exception during injection is not followed by a retry.
            this.injected = true;
            ((ObjectSelectionActivityInjector) this.generatedComponent()).injectObjectSelectionActivity((ObjectSelectionActivity) UnsafeCasts.unsafeCast(this));
        }
    }
    
    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }
    
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory serves as the fallback delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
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
        // Placed after super.onCreate, by which point field injection has already happened through
        // the listener.
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.savedStateHandleHolder != null) {
            // Only a holder assigned by inject() is cleared.
            this.savedStateHandleHolder.clear();
        }
    }
    
    protected ActivityComponentManager createComponentManager() {
        // Subclasses can override this; it is called only inside the lock, while no manager exists
        // yet.
        return new ActivityComponentManager(this);
    }
}
