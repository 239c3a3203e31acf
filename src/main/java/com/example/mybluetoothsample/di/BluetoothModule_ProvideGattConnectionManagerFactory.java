/*
 * Builds a GattConnectionManager for Dagger's Factory interface. It takes eleven dependencies from
 * their providers and passes them to BluetoothModule's provideGattConnectionManager. The
 * constructor and create() only store the providers. Nothing is resolved until get() runs, and
 * each get() resolves every provider and calls the module method again, so any reuse of one
 * manager depends on the module or on scoping outside this class. The static
 * provideGattConnectionManager lets code that already holds all eleven objects skip the providers,
 * and it rejects a null result from the module.
 */
package com.example.mybluetoothsample.di;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.example.mybluetoothsample.CompanionDeviceHelper;
import com.example.mybluetoothsample.bluetooth.BleDevice;
import com.example.mybluetoothsample.bluetooth.BondingManager;
import com.example.mybluetoothsample.bluetooth.GattAuthenticator;
import com.example.mybluetoothsample.bluetooth.GattConnectionManager;
import com.example.mybluetoothsample.bluetooth.IBluetoothPermissionHelper;
import com.example.mybluetoothsample.bluetooth.IForegroundServiceController;
import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Silences unchecked, raw-type, cast and Kotlin-internal warnings for this class, which handles
 * nested generic provider types such as MutableStateFlow<List<BleDevice>>.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BluetoothModule_ProvideGattConnectionManagerFactory implements Factory<GattConnectionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  private final Provider<IBluetoothPermissionHelper> permissionHelperProvider;

  private final Provider<BondingManager> bondingManagerProvider;

  private final Provider<GattAuthenticator> authenticatorProvider;

  private final Provider<IForegroundServiceController> foregroundServiceControllerProvider;

  private final Provider<CompanionDeviceHelper> companionDeviceHelperProvider;

  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  // Supplies the device-list state flow that reaches the manager as devicesFlow; whether other
  // consumers see the same list depends on how this provider is bound, since it is re-read on each
  // get().
  private final Provider<MutableStateFlow<List<BleDevice>>> devicesProvider;

  // Supplies the string flow passed on as toastMessageFlow, resolved per get() like the device
  // flow.
  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  // Supplies the CoroutineScope handed to the manager, fetched last in get().
  private final Provider<CoroutineScope> scopeProvider;

  // Only stores the providers, so building the factory creates no dependency; all resolution and
  // any failure from it happen in get().
  public BluetoothModule_ProvideGattConnectionManagerFactory(Provider<Context> contextProvider,
      Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<GattAuthenticator> authenticatorProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MutableStateFlow<List<BleDevice>>> devicesProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
    this.permissionHelperProvider = permissionHelperProvider;
    this.bondingManagerProvider = bondingManagerProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.foregroundServiceControllerProvider = foregroundServiceControllerProvider;
    this.companionDeviceHelperProvider = companionDeviceHelperProvider;
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
    this.devicesProvider = devicesProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public GattConnectionManager get() {
    // Providers are called in parameter order, context first and scope last; if one throws, the
    // later ones are not called and no manager is built.
    return provideGattConnectionManager(contextProvider.get(), bluetoothManagerProvider.get(), permissionHelperProvider.get(), bondingManagerProvider.get(), authenticatorProvider.get(), foregroundServiceControllerProvider.get(), companionDeviceHelperProvider.get(), companionDeviceRepositoryProvider.get(), devicesProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  // Static alternative to the constructor that returns a new factory on every call; this factory
  // holds providers, so unlike the toast factory it has no shared instance.
  public static BluetoothModule_ProvideGattConnectionManagerFactory create(
      Provider<Context> contextProvider, Provider<BluetoothManager> bluetoothManagerProvider,
      Provider<IBluetoothPermissionHelper> permissionHelperProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<GattAuthenticator> authenticatorProvider,
      Provider<IForegroundServiceController> foregroundServiceControllerProvider,
      Provider<CompanionDeviceHelper> companionDeviceHelperProvider,
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider,
      Provider<MutableStateFlow<List<BleDevice>>> devicesProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BluetoothModule_ProvideGattConnectionManagerFactory(contextProvider, bluetoothManagerProvider, permissionHelperProvider, bondingManagerProvider, authenticatorProvider, foregroundServiceControllerProvider, companionDeviceHelperProvider, companionDeviceRepositoryProvider, devicesProvider, toastMessageProvider, scopeProvider);
  }

  public static GattConnectionManager provideGattConnectionManager(Context context,
      BluetoothManager bluetoothManager, IBluetoothPermissionHelper permissionHelper,
      BondingManager bondingManager, GattAuthenticator authenticator,
      IForegroundServiceController foregroundServiceController,
      CompanionDeviceHelper companionDeviceHelper,
      CompanionDeviceRepository companionDeviceRepository,
      MutableStateFlow<List<BleDevice>> devicesFlow, MutableSharedFlow<String> toastMessageFlow,
      CoroutineScope scope) {
    // checkNotNullFromProvides returns the module's value or throws NullPointerException when it
    // is null, so get() and this method never return a null manager.
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideGattConnectionManager(context, bluetoothManager, permissionHelper, bondingManager, authenticator, foregroundServiceController, companionDeviceHelper, companionDeviceRepository, devicesFlow, toastMessageFlow, scope));
  }
}
