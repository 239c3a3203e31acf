/*
 * Creates GetAssociatedDevicesUseCase objects backed by the CompanionDeviceRepository from the
 * stored provider. Construction only keeps the provider. Every get() resolves it and builds a new
 * use case instance.
 */
package com.example.mybluetoothsample.domain.usecase.companion;

import com.example.mybluetoothsample.domain.repository.CompanionDeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class GetAssociatedDevicesUseCase_Factory implements Factory<GetAssociatedDevicesUseCase> {
  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  public GetAssociatedDevicesUseCase_Factory(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
  }

  @Override
  public GetAssociatedDevicesUseCase get() {
    return newInstance(companionDeviceRepositoryProvider.get());
  }

  public static GetAssociatedDevicesUseCase_Factory create(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    return new GetAssociatedDevicesUseCase_Factory(companionDeviceRepositoryProvider);
  }

  // Shortcut for callers holding a repository already; constructs the use case directly, with no
  // provider lookup and no null check.
  public static GetAssociatedDevicesUseCase newInstance(
      CompanionDeviceRepository companionDeviceRepository) {
    return new GetAssociatedDevicesUseCase(companionDeviceRepository);
  }
}
