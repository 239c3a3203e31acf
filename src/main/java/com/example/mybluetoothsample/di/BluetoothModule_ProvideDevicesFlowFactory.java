/*
 * Exposes BluetoothModule's MutableStateFlow of BleDevice lists to Dagger through one stateless
 * factory held by InstanceHolder, since the flow needs no inputs. Each get() calls
 * provideDevicesFlow on the module again, so whether consumers share one flow depends on that
 * method and on the binding's scope.
 */
package com.example.mybluetoothsample.di;

import com.example.mybluetoothsample.bluetooth.BleDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class BluetoothModule_ProvideDevicesFlowFactory implements Factory<MutableStateFlow<List<BleDevice>>> {
  @Override
  public MutableStateFlow<List<BleDevice>> get() {
    return provideDevicesFlow();
  }

  public static BluetoothModule_ProvideDevicesFlowFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutableStateFlow<List<BleDevice>> provideDevicesFlow() {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideDevicesFlow());
  }

  private static final class InstanceHolder {
    private static final BluetoothModule_ProvideDevicesFlowFactory INSTANCE = new BluetoothModule_ProvideDevicesFlowFactory();
  }
}
