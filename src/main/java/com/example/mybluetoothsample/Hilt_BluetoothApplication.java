/*
 * Holds the application-wide dependency component and injects BluetoothApplication's own fields
 * into it exactly once. ApplicationComponentManager is given a supplier that builds the singleton
 * component, with this application as the context module. generatedComponent goes through that
 * manager, so every caller asking the application for its component gets the same instance.
 * Injection is done from onCreate, ahead of the superclass call.
 */
package com.example.mybluetoothsample;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of BluetoothApplication: builds the singleton component and injects the application in
 * onCreate, before its own onCreate body runs.
 */
public abstract class Hilt_BluetoothApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager calls this supplier when generatedComponent is first asked for, not when the field
   * is initialised.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerBluetoothApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_BluetoothApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag turns a second call into a no-op. The unsafe cast assumes the runtime object is a
    // BluetoothApplication.
    if (!injected) {
      injected = true;
      ((BluetoothApplication_GeneratedInjector) generatedComponent()).injectBluetoothApplication(UnsafeCasts.<BluetoothApplication>unsafeCast(this));
    }
  }
}
