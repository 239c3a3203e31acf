/*
 * Supplies a BondingManager to Dagger by forwarding a Context, a BluetoothAdapter, an
 * IBluetoothPermissionHelper and a MutableSharedFlow of strings for toast messages to
 * BluetoothModule.provideBondingManager. The constructor stores the providers, and they are
 * resolved only when get() runs. create builds the factory from providers, and
 * provideBondingManager is the static path that calls the module and null-checks its result.
 */
package com.example.mybluetoothsample.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.example.mybluetoothsample.bluetooth.BondingManager;
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class BluetoothModule_ProvideBondingManagerFactory implements Factory<BondingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  public BluetoothModule_ProvideBondingManagerFactory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.toastMessageProvider = toastMessageProvider;
  }

  @Override
  public BondingManager get() {
    // Resolves the four providers in module-parameter order on each call. It builds through the
    // module every time, since the factory keeps no instance of its own.
    return provideBondingManager(contextProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), toastMessageProvider.get());
  }

  public static BluetoothModule_ProvideBondingManagerFactory create(
      Provider<Context> contextProvider, Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider) {
    return new BluetoothModule_ProvideBondingManagerFactory(contextProvider, bluetoothAdapterProvider, permissionHelperProvider, toastMessageProvider);
  }

  public static BondingManager provideBondingManager(Context context,
      BluetoothAdapter bluetoothAdapter, IBluetoothPermissionHelper permissionHelper,
      MutableSharedFlow<String> toastMessageFlow) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException, so get()
    // never hands out a null manager.
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBondingManager(context, bluetoothAdapter, permissionHelper, toastMessageFlow));
  }
}
