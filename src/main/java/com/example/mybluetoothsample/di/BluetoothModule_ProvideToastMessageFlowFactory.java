/*
 * Supplies a MutableSharedFlow<String> by calling BluetoothModule's provideToastMessageFlow and
 * null-checking the result. The factory has no fields, so create() hands back one shared instance,
 * while each get() still asks the module again.
 */
package com.example.mybluetoothsample.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.MutableSharedFlow;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class BluetoothModule_ProvideToastMessageFlowFactory implements Factory<MutableSharedFlow<String>> {
  @Override
  public MutableSharedFlow<String> get() {
    return provideToastMessageFlow();
  }

  public static BluetoothModule_ProvideToastMessageFlowFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MutableSharedFlow<String> provideToastMessageFlow() {
    return Preconditions.checkNotNullFromProvides(BluetoothModule.INSTANCE.provideToastMessageFlow());
  }

  // The JVM initializes this holder once, thread-safely, on the first create() call, which makes
  // the singleton lazy without locking.
  private static final class InstanceHolder {
    private static final BluetoothModule_ProvideToastMessageFlowFactory INSTANCE = new BluetoothModule_ProvideToastMessageFlowFactory();
  }
}
