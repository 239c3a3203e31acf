/*
 * Declares the injection method that ActivityC implements for MainActivity instances.
 */
package com.example.mybluetoothsample;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
