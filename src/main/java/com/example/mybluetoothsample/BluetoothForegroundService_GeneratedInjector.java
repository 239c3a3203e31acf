/*
 * Declares the injection method that ServiceC implements for BluetoothForegroundService.
 */
package com.example.mybluetoothsample;

public interface BluetoothForegroundService_GeneratedInjector {
  void injectBluetoothForegroundService(BluetoothForegroundService bluetoothForegroundService);
}
