/*
 * Declares the injection method that ServiceC implements for CompanionBleService.
 */
package com.example.mybluetoothsample;

public interface CompanionBleService_GeneratedInjector {
  void injectCompanionBleService(CompanionBleService companionBleService);
}
