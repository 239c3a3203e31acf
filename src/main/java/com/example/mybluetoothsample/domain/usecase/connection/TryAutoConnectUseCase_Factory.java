/*
 * Creates TryAutoConnectUseCase objects from five dependencies: the connection and
 * companion-device repositories, the BluetoothAdapter, the permission helper and the foreground
 * service controller. Construction and create() only store the five providers. Each get() resolves
 * all of them in constructor order and builds a new use case, so nothing is cached between calls.
 * Unlike the module-backed factories, the result comes straight from the use case constructor and
 * is not null-checked here.
 */
package com.example.mybluetoothsample.domain.usecase.connection;

import android.bluetooth.BluetoothAdapter;

import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;
import com.example.mybluetoothsample.bluetooth.IForegroundServiceController;
import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class TryAutoConnectUseCase_Factory implements Factory<TryAutoConnectUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  // Supplies the BluetoothAdapter given to the use case; like the other providers it is read
  // afresh on every get(), so the adapter is whatever the binding yields at that moment.
  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  // Supplies the foreground service controller, the last constructor argument and the last
  // provider read in get().
  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  // Only stores the providers; none is called here, so building the factory creates no Bluetooth
  // object.
  public TryAutoConnectUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
  }

  @Override
  public TryAutoConnectUseCase get() {
    // Providers are read in the constructor's parameter order; if one throws, later ones are not
    // read and no use case is created.
    return newInstance(bleConnectionRepositoryProvider.get(), companionDeviceRepositoryProvider.get(), bluetoothAdapterProvider.get(), permissionHelperProvider.get(), foregroundServiceControllerProvider.get());
  }

  // Static alternative to the constructor that returns a new factory on each call; the factory
  // holds providers, so it is not shared.
  public static TryAutoConnectUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider) {
    return new TryAutoConnectUseCase_Factory(bleConnectionRepositoryProvider, companionDeviceRepositoryProvider, bluetoothAdapterProvider, permissionHelperProvider, foregroundServiceControllerProvider);
  }

  // Builds the use case from five objects already in hand, bypassing every provider; the arguments
  // are passed in the same order the constructor takes them.
  public static TryAutoConnectUseCase newInstance(
      BleConnectionRepository bleConnectionRepository,
      CompanionDeviceRepository companionDeviceRepository, BluetoothAdapter bluetoothAdapter,
      IBluetoothPermissionHelper permissionHelper,
      IForegroundServiceController foregroundServiceController) {
    return new TryAutoConnectUseCase(bleConnectionRepository, companionDeviceRepository, bluetoothAdapter, permissionHelper, foregroundServiceController);
  }
}
