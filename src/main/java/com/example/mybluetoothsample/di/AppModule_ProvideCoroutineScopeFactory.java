/*
 * Exposes AppModule's CoroutineScope to Dagger through a single stateless factory instance held in
 * InstanceHolder. Each get() calls AppModule.provideCoroutineScope again and throws
 * NullPointerException if that call returns null.
 */
package com.example.mybluetoothsample.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class AppModule_ProvideCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideCoroutineScope();
  }

  public static AppModule_ProvideCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideCoroutineScope() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCoroutineScope());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideCoroutineScopeFactory INSTANCE = new AppModule_ProvideCoroutineScopeFactory();
  }
}
