/*
 * Supplies IBluetoothPermissionHelper to Dagger. get() resolves the stored Context provider and
 * passes the Context to BluetoothModule.provideBluetoothPermissionHelper, whose result must be
 * non-null or checkNotNullFromProvides throws. The static method also serves callers that already
 * hold a Context.
 */
package com.example.mybluetoothsample.di;

import android.content.Context;

import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvideBluetoothPermissionHelperFactory implements Factory<IBluetoothPermissionHelper> {
  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvideBluetoothPermissionHelperFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public IBluetoothPermissionHelper get() {
    // Calls into the module on every get(), and no result is kept here.
    return provideBluetoothPermissionHelper(contextProvider.get());
  }

  public static BluetoothModule_ProvideBluetoothPermissionHelperFactory create(
      Provider<Context> contextProvider) {
    return new BluetoothModule_ProvideBluetoothPermissionHelperFactory(contextProvider);
  }

  public static IBluetoothPermissionHelper provideBluetoothPermissionHelper(Context context) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBluetoothPermissionHelper(context));
  }
}
