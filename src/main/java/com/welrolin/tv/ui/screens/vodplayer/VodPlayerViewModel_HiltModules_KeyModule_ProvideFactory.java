/*
 * Supplies the key-set entry as a boxed Boolean by delegating to KeyModule.provide, which always
 * returns true.
 */
package com.welrolin.tv.ui.screens.vodplayer;

import dagger.internal.Factory;

public final class VodPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VodPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VodPlayerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class creates INSTANCE on first use and shares it across all create() callers.
   */
  private static final class InstanceHolder {
    static final VodPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VodPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
