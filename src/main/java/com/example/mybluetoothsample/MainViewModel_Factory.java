/*
 * Builds MainViewModel instances from six providers: four repositories, a BluetoothAdapter and a
 * MutableSharedFlow of strings. get() pulls one value from each provider and hands them to
 * newInstance, which calls the MainViewModel constructor in a fixed argument order. The factory
 * holds only providers, so every get() yields a new view model, while each dependency follows its
 * own provider's scoping.
 */
package com.example.mybluetoothsample;

import android.bluetooth.BluetoothAdapter;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;
import com.example.mybluetoothsample.domain.repository.BleScanRepository;
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository;
import com.example.mybluetoothsample.domain.repository.MacAddressRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<BleScanRepository> bleScanRepositoryProvider;

  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<MacAddressRepository> macAddressRepositoryProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  /**
   * This provider supplies the shared flow passed as the view model's last constructor argument.
   * Whether repeated get() calls return the same flow depends on its binding.
   */
  private final Provider<MutableSharedFlow<String>> toastMessageFlowProvider;

  public MainViewModel_Factory(Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageFlowProvider) {
    this.bleScanRepositoryProvider = bleScanRepositoryProvider;
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.macAddressRepositoryProvider = macAddressRepositoryProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.toastMessageFlowProvider = toastMessageFlowProvider;
  }

  /**
   * Providers are asked in argument order, so any side effects of creating dependencies run scan,
   * connection, MAC address, companion device, adapter, then flow.
   */
  @Override
  public MainViewModel get() {
    return newInstance(bleScanRepositoryProvider.get(), bleConnectionRepositoryProvider.get(), macAddressRepositoryProvider.get(), companionDeviceRepositoryProvider.get(), bluetoothAdapterProvider.get(), toastMessageFlowProvider.get());
  }

  /**
   * create only wraps the providers and calls none of them, so no dependency is built before
   * get().
   */
  public static MainViewModel_Factory create(
      Provider<BleScanRepository> bleScanRepositoryProvider,
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<MacAddressRepository> macAddressRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageFlowProvider) {
    return new MainViewModel_Factory(bleScanRepositoryProvider, bleConnectionRepositoryProvider, macAddressRepositoryProvider, companionDeviceRepositoryProvider, bluetoothAdapterProvider, toastMessageFlowProvider);
  }

  /**
   * Callers that already hold the values can build a view model here without providers. The
   * parameter order must match the MainViewModel constructor.
   */
  public static MainViewModel newInstance(BleScanRepository bleScanRepository,
      BleConnectionRepository bleConnectionRepository, MacAddressRepository macAddressRepository,
      CompanionDeviceRepository companionDeviceRepository, BluetoothAdapter bluetoothAdapter,
      MutableSharedFlow<String> toastMessageFlow) {
    return new MainViewModel(bleScanRepository, bleConnectionRepository, macAddressRepository, companionDeviceRepository, bluetoothAdapter, toastMessageFlow);
  }
}
