/*
 * Does for CompanionBleService what the foreground-service base does for its service, but over
 * CompanionDeviceService, the service type the system binds for device presence events. The
 * component manager is built lazily under double-checked locking, and the fields are injected once
 * from onCreate, before the superclass call.
 */
package com.example.mybluetoothsample;

import android.companion.CompanionDeviceService;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of CompanionBleService: injects its fields in onCreate, before its own onCreate body runs.
 */
public abstract class Hilt_CompanionBleService extends CompanionDeviceService implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the unlocked check in componentManager never sees a half-built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Fields are injected before super.onCreate, so presence callbacks that follow find them set.
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag turns a repeat call into a no-op; the cast assumes the runtime object is a
    // CompanionBleService.
    if (!injected) {
      injected = true;
      ((CompanionBleService_GeneratedInjector) this.generatedComponent()).injectCompanionBleService(UnsafeCasts.<CompanionBleService>unsafeCast(this));
    }
  }
}
