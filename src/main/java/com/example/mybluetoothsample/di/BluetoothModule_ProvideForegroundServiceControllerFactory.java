/*
 * Supplies IForegroundServiceController to Dagger by resolving the stored Context provider in
 * get() and passing the Context to BluetoothModule.provideForegroundServiceController. The static
 * method adds a null check via checkNotNullFromProvides, throwing NullPointerException when the
 * module returns null. It can also be called directly with a Context, bypassing providers.
 */
package com.example.mybluetoothsample.di;

import android.content.Context;

import com.example.mybluetoothsample.bluetooth.IForegroundServiceController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvideForegroundServiceControllerFactory implements Factory<IForegroundServiceController> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideForegroundServiceControllerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IForegroundServiceController get() {
    return provideForegroundServiceController(contextProvider.get());
  }

  public static BluetoothModule_ProvideForegroundServiceControllerFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideForegroundServiceControllerFactory(contextProvider);
  }

  public static IForegroundServiceController provideForegroundServiceController(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideForegroundServiceController(context));
  }
}
