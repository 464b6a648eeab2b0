/*
 * Builds UpdateChecker objects for Dagger: get() takes an OkHttpClient from the stored provider
 * and passes it to newInstance, which calls the constructor, so each call makes a new checker.
 */
package com.welrolin.tv.data.update;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class UpdateChecker_Factory implements Factory<UpdateChecker> {
  private final Provider<OkHttpClient> httpProvider;

  public UpdateChecker_Factory(Provider<OkHttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public UpdateChecker get() {
    // The client is fetched on every call, so whether checkers share one client depends on that
    // provider.
    return newInstance(httpProvider.get());
  }

  public static UpdateChecker_Factory create(Provider<OkHttpClient> httpProvider) {
    return new UpdateChecker_Factory(httpProvider);
  }

  public static UpdateChecker newInstance(OkHttpClient http) {
    return new UpdateChecker(http);
  }
}
