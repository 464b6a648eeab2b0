/*
 * Supplies true as the value for the multi-screen key entry. create returns one shared instance,
 * get boxes provide's result, and provide forwards to KeyModule.provide.
 */
package com.welrolin.tv.ui.screens.multiscreen;

import dagger.internal.Factory;

/**
 * Stateless factory for the always-true key value, so one shared instance serves every caller.
 */
public final class MultiScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing goes through Boolean.valueOf, so the same Boolean.TRUE object comes back every
    // time.
    return provide();
  }

  public static MultiScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MultiScreenViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created during the holder's class initialization, which the JVM runs once, on the first
     * create call.
     */
    static final MultiScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MultiScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
