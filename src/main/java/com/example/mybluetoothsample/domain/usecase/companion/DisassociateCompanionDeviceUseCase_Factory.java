/*
 * Creates DisassociateCompanionDeviceUseCase objects, each wrapping the CompanionDeviceRepository
 * that the stored provider yields. The provider is only kept at construction and is read again on
 * every get(), so each call returns a new use case.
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
public final class DisassociateCompanionDeviceUseCase_Factory implements Factory<DisassociateCompanionDeviceUseCase> {
  private final Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider;

  public DisassociateCompanionDeviceUseCase_Factory(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    this.companionDeviceRepositoryProvider = companionDeviceRepositoryProvider;
  }

  @Override
  public DisassociateCompanionDeviceUseCase get() {
    // Resolves the repository at call time, so a provider rebinding or scope change is reflected
    // in the next use case built.
    return newInstance(companionDeviceRepositoryProvider.get());
  }

  public static DisassociateCompanionDeviceUseCase_Factory create(
      Provider<CompanionDeviceRepository> companionDeviceRepositoryProvider) {
    return new DisassociateCompanionDeviceUseCase_Factory(companionDeviceRepositoryProvider);
  }

  // Constructs the use case without involving the provider; no null check is applied to the
  // repository.
  public static DisassociateCompanionDeviceUseCase newInstance(
      CompanionDeviceRepository companionDeviceRepository) {
    return new DisassociateCompanionDeviceUseCase(companionDeviceRepository);
  }
}
