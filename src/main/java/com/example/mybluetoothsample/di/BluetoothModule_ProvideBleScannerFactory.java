/*
 * Supplies a BleScanner to Dagger by delegating to BluetoothModule.provideBleScanner with five
 * dependencies: a Context, a BluetoothAdapter, an IBluetoothPermissionHelper, a MutableSharedFlow
 * of strings for toast messages, and a CoroutineScope. The constructor only stores the providers.
 * get() resolves each one and calls the static provideBleScanner, which forwards to the module's
 * INSTANCE and rejects a null result.
 */
package com.example.mybluetoothsample.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.example.mybluetoothsample.bluetooth.BleScanner;
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class BluetoothModule_ProvideBleScannerFactory implements Factory<BleScanner> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BluetoothModule_ProvideBleScannerFactory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public BleScanner get() {
    // Each call resolves all five providers afresh, in parameter order, then asks the module for a
    // scanner. Nothing here caches the result, so repeated calls invoke the module method
    // repeatedly.
    return provideBleScanner(contextProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  public static BluetoothModule_ProvideBleScannerFactory create(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideBleScannerFactory(contextProvider, bluetoothAdapterProvider, permissionHelperProvider, toastMessageProvider, scopeProvider);
  }

  public static BleScanner provideBleScanner(Context context, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper,
      MutableSharedFlow<String> toastMessageFlow, CoroutineScope scope) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // a null scanner fails at injection time rather than at first use.
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideBleScanner(context, bluetoothAdapter, permissionHelper, toastMessageFlow, scope));
  }
}
