/*
 * Supplies CompanionDeviceHelper to Dagger. get() resolves the stored Context provider and passes
 * the Context to BluetoothModule.provideCompanionDeviceHelper through the static method. That
 * method throws NullPointerException via checkNotNullFromProvides if the module returns null. No
 * result is cached, so every get() calls the module again.
 */
package com.example.mybluetoothsample.di;

import android.content.Context;

import com.example.mybluetoothsample.CompanionDeviceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvideCompanionDeviceHelperFactory implements Factory<CompanionDeviceHelper> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideCompanionDeviceHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CompanionDeviceHelper get() {
    return provideCompanionDeviceHelper(contextProvider.get());
  }

  public static BluetoothModule_ProvideCompanionDeviceHelperFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideCompanionDeviceHelperFactory(contextProvider);
  }

  public static CompanionDeviceHelper provideCompanionDeviceHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideCompanionDeviceHelper(context));
  }
}
