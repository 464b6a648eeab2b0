/*
 * Constructs DeviceCapabilities through its Context constructor, taking the Context from the
 * provider on every get(). Each call therefore returns a new object unless a scoped wrapper caches
 * it.
 */
package com.welrolin.tv.player;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceCapabilities_Factory implements Factory<DeviceCapabilities> {
  private final Provider<Context> contextProvider;

  public DeviceCapabilities_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceCapabilities get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceCapabilities_Factory create(Provider<Context> contextProvider) {
    return new DeviceCapabilities_Factory(contextProvider);
  }

  /**
   * Unlike the module-backed factories, there is no null check here, because a constructor cannot
   * return null.
   */
  public static DeviceCapabilities newInstance(Context context) {
    return new DeviceCapabilities(context);
  }
}
