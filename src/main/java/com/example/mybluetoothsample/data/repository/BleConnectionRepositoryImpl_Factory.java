/*
 * Builds BleConnectionRepositoryImpl for Dagger from six providers: a Context, a
 * GattConnectionManager, a BondingManager, a BluetoothAdapter, a MutableSharedFlow of strings for
 * toast messages, and a CoroutineScope. The constructor only stores the providers, and nothing is
 * resolved until get() runs. get() pulls one value from each provider and hands them to
 * newInstance. create is the static entry that wraps providers in a factory, while newInstance
 * takes ready values and calls the repository constructor directly.
 */
package com.example.mybluetoothsample.data.repository;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.example.mybluetoothsample.bluetooth.BondingManager;
import com.example.mybluetoothsample.bluetooth.GattConnectionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class BleConnectionRepositoryImpl_Factory implements Factory<BleConnectionRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<GattConnectionManager> gattConnectionManagerProvider;

  private final Provider<BondingManager> bondingManagerProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  /**
   * Supplies the flow the repository receives as toastMessageFlow, passed through unchanged from
   * whatever this provider yields.
   */
  private final Provider<MutableSharedFlow<String>> toastMessageProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public BleConnectionRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<GattConnectionManager> gattConnectionManagerProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.gattConnectionManagerProvider = gattConnectionManagerProvider;
    this.bondingManagerProvider = bondingManagerProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.toastMessageProvider = toastMessageProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public BleConnectionRepositoryImpl get() {
    // Asks each provider once per call, in constructor-argument order, so every get() builds a new
    // repository. Whether the dependencies themselves are fresh or shared depends on how their
    // providers are bound.
    return newInstance(contextProvider.get(), gattConnectionManagerProvider.get(), bondingManagerProvider.get(), bluetoothAdapterProvider.get(), toastMessageProvider.get(), scopeProvider.get());
  }

  public static BleConnectionRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<GattConnectionManager> gattConnectionManagerProvider,
      Provider<BondingManager> bondingManagerProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<MutableSharedFlow<String>> toastMessageProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new BleConnectionRepositoryImpl_Factory(contextProvider, gattConnectionManagerProvider, bondingManagerProvider, bluetoothAdapterProvider, toastMessageProvider, scopeProvider);
  }

  public static BleConnectionRepositoryImpl newInstance(Context context,
      GattConnectionManager gattConnectionManager, BondingManager bondingManager,
      BluetoothAdapter bluetoothAdapter, MutableSharedFlow<String> toastMessageFlow,
      CoroutineScope scope) {
    return new BleConnectionRepositoryImpl(context, gattConnectionManager, bondingManager, bluetoothAdapter, toastMessageFlow, scope);
  }
}
