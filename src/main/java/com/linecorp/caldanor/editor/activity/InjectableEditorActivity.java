/*
 * Abstract base that connects an EditorActivity to Hilt. The constructor adds a context listener
 * whose only job is to call injectActivity, and that method pulls the component from the lazily
 * created manager. After super.onCreate, inject() fetches the SavedStateHandleHolder and gives it
 * the default creation extras if it is invalid. onDestroy clears the holder when it exists. View
 * models are built by Hilt's activity factory, which falls back to the superclass factory.
 */
package com.linecorp.caldanor.editor.activity;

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

public abstract class InjectableEditorActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so other threads never observe a partly constructed manager after it is assigned.
     */
    private volatile ActivityComponentManager componentManager;
    private SavedStateHandleHolder savedStateHandleHolder;
    private final Object componentManagerLock;
    /**
     * Ensures the component injects this activity at most once; set before the call, so a failing
     * injection is not repeated.
     */
    private boolean injected;
    
    InjectableEditorActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        // Listener registration has to precede onCreate, hence its place in the constructor.
        this.registerInjectionListener();
    }
    
    // Injects the activity once its context becomes available.
    private void registerInjectionListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(final Context context) {
                InjectableEditorActivity.this.injectActivity();
            }
        });
    }
    
    private void inject() {
        // Reuses the manager that the injection already created, or creates it here if it does not
        // exist yet.
        savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
        if (savedStateHandleHolder.isInvalid()) {
            savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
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
        // Must follow super.onCreate; the fields are injected during that call via the context
        // listener.
        this.inject();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips clearing when inject() never set the holder.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
    
    /**
     * Subclasses may override this to provide a different manager; it is invoked at most once per
     * instance.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }
    
    protected void injectActivity() {
        if (!this.injected) {
            // The component must implement EditorActivityInjector and this object must be an
            // EditorActivity, otherwise the cast throws ClassCastException.
            this.injected = true;
            ((EditorActivityInjector) this.generatedComponent()).injectEditorActivity((EditorActivity) UnsafeCasts.unsafeCast(this));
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
}
