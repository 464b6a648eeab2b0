/*
 * Hands out the value true for the movie detail key. create returns one instance held in a nested
 * holder class, get boxes the result of provide, and provide forwards to KeyModule.provide.
 */
package com.welrolin.tv.ui.screens.movies;

import dagger.internal.Factory;

/**
 * Stateless factory for the always-true key value, so one shared instance serves every caller.
 */
public final class MovieDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MovieDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM initializes the holder class on first use, so INSTANCE is built once, when create is
    // first called.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MovieDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MovieDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MovieDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
