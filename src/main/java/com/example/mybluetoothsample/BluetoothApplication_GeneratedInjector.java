/*
 * Declares the injection method that SingletonC implements for BluetoothApplication.
 */
package com.example.mybluetoothsample;

public interface BluetoothApplication_GeneratedInjector {
  void injectBluetoothApplication(BluetoothApplication bluetoothApplication);
}
