/*
 * Supplies the Boolean from FavoritesViewModel_HiltModules.KeyModule.provide. Since the factory
 * takes no inputs, create returns the single instance held by InstanceHolder, made when that class
 * is first loaded.
 */
package com.welrolin.tv.ui.screens.favorites;

import dagger.internal.Factory;

/**
 * Stateless factory for the always-true key value, so one shared instance serves every caller.
 */
public final class FavoritesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive that provide returns.
    return provide();
  }

  public static FavoritesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FavoritesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FavoritesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FavoritesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
