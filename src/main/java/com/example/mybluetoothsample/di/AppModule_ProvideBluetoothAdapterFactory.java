/*
 * Dagger factory for the BluetoothAdapter binding. get takes a BluetoothManager from its provider
 * on each call and hands it to AppModule.provideBluetoothAdapter. This factory caches nothing, so
 * every get calls the module again, and a null from the module is turned into an exception rather
 * than returned.
 */
package com.example.mybluetoothsample.di;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  /**
   * Asked for a manager on every get, not once at construction.
   */
  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public AppModule_ProvideBluetoothAdapterFactory(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothAdapter get() {
    return provideBluetoothAdapter(bluetoothManagerProvider.get());
  }

  /**
   * Static entry point that wraps a manager provider in a new factory.
   */
  public static AppModule_ProvideBluetoothAdapterFactory create(
      Provider<BluetoothManager> bluetoothManagerProvider) {
    return new AppModule_ProvideBluetoothAdapterFactory(bluetoothManagerProvider);
  }

  public static BluetoothAdapter provideBluetoothAdapter(BluetoothManager bluetoothManager) {
    // AppModule is a Kotlin object, so its single instance is reached through INSTANCE.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideBluetoothAdapter(bluetoothManager));
  }
}
