/*
 * Supplies CompanionDeviceRepositoryImpl to Dagger from three providers: the
 * CompanionDeviceHelper, the BluetoothAdapter and the IBluetoothPermissionHelper. The constructor
 * stores the providers untouched, and they are only queried when get() runs. get() fetches one
 * value from each provider and forwards them to newInstance.
 */
package com.example.mybluetoothsample.data.repository;

import android.bluetooth.BluetoothAdapter;

import com.example.mybluetoothsample.CompanionDeviceHelper;
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CompanionDeviceRepositoryImpl_Factory implements Factory<CompanionDeviceRepositoryImpl> {
  private final Provider<CompanionDeviceHelper> companionDeviceHelperProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  public CompanionDeviceRepositoryImpl_Factory(
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider) {
    this.companionDeviceHelperProvider = companionDeviceHelperProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
  }

  @Override
  public CompanionDeviceRepositoryImpl get() {
    // Builds a new repository on every call. The providers are asked in the order helper, adapter,
    // permission helper, matching the constructor's parameter order.
    return newInstance(companionDeviceHelperProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get());
  }

  public static CompanionDeviceRepositoryImpl_Factory create(
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider) {
    return new CompanionDeviceRepositoryImpl_Factory(companionDeviceHelperProvider, bluetoothAdapterProvider, permissionHelperProvider);
  }

  /**
   * Used both by get() and by callers that already hold the three objects. It adds no checks of
   * its own before calling the constructor.
   */
  public static CompanionDeviceRepositoryImpl newInstance(
      CompanionDeviceHelper companionDeviceHelper, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper) {
    return new CompanionDeviceRepositoryImpl(companionDeviceHelper, bluetoothAdapter, permissionHelper);
  }
}
