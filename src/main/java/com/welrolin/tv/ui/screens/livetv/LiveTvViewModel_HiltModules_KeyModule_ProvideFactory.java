/*
 * A Dagger factory for the LiveTv view model's key-set flag: create() returns one shared instance,
 * and get() boxes whatever KeyModule.provide() returns.
 */
package com.welrolin.tv.ui.screens.livetv;

import dagger.internal.Factory;

public final class LiveTvViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LiveTvViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LiveTvViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created once, by class initialization, when create() first touches InstanceHolder.
     */
    static final LiveTvViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LiveTvViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
