/*
 * Creates ObserveConnectionStateUseCase objects, each given the BleConnectionRepository that the
 * stored provider yields when get() runs. Construction only stores the provider. A new use case is
 * built per call.
 */
package com.example.mybluetoothsample.domain.usecase.connection;

import com.example.mybluetoothsample.domain.repository.BleConnectionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ObserveConnectionStateUseCase_Factory implements Factory<ObserveConnectionStateUseCase> {
  private final Provider<BleConnectionRepository> bleConnectionRepositoryProvider;

  public ObserveConnectionStateUseCase_Factory(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    this.bleConnectionRepositoryProvider = bleConnectionRepositoryProvider;
  }

  @Override
  public ObserveConnectionStateUseCase get() {
    // Re-reads the provider on each call rather than caching a repository, so any sharing comes
    // from the provider's own binding.
    return newInstance(bleConnectionRepositoryProvider.get());
  }

  public static ObserveConnectionStateUseCase_Factory create(
      Provider<BleConnectionRepository> bleConnectionRepositoryProvider) {
    return new ObserveConnectionStateUseCase_Factory(bleConnectionRepositoryProvider);
  }

  // Constructs the use case from a repository already held, without the provider or a null check.
  public static ObserveConnectionStateUseCase newInstance(
      BleConnectionRepository bleConnectionRepository) {
    return new ObserveConnectionStateUseCase(bleConnectionRepository);
  }
}
