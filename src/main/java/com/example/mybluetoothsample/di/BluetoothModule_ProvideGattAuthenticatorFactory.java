/*
 * Supplies a GattAuthenticator to Dagger from two providers, an IBluetoothPermissionHelper and a
 * CoroutineScope, which the constructor only stores. On get() both are resolved, permission helper
 * first, and passed to BluetoothModule.provideGattAuthenticator. The static method then
 * null-checks the module's result.
 */
package com.example.mybluetoothsample.di;

import com.example.mybluetoothsample.bluetooth.GattAuthenticator;
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class BluetoothModule_ProvideGattAuthenticatorFactory implements Factory<GattAuthenticator> {
  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BluetoothModule_ProvideGattAuthenticatorFactory(
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.permissionHelperProvider = permissionHelperProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public GattAuthenticator get() {
    // Queries both providers on every call, followed by a fresh module call. Any sharing of the
    // authenticator therefore comes from how this binding is scoped, not from this factory.
    return provideGattAuthenticator(permissionHelperProvider.get(), scopeProvider.get());
  }

  public static BluetoothModule_ProvideGattAuthenticatorFactory create(
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideGattAuthenticatorFactory(permissionHelperProvider, scopeProvider);
  }

  public static GattAuthenticator provideGattAuthenticator(IBluetoothPermissionHelper permissionHelper,
      CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideGattAuthenticator(permissionHelper, scope));
  }
}
