/*
 * Produces an XtreamClient by passing the provider's OkHttpClient into
 * AppModule.INSTANCE.provideXtreamClient. create() wraps a provider, while the static
 * provideXtreamClient lets a caller pass a client in directly.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.xtream.XtreamClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideXtreamClientFactory implements Factory<XtreamClient> {
  private final Provider<OkHttpClient> httpProvider;

  public AppModule_ProvideXtreamClientFactory(Provider<OkHttpClient> httpProvider) {
    this.httpProvider = httpProvider;
  }

  @Override
  public XtreamClient get() {
    return provideXtreamClient(httpProvider.get());
  }

  public static AppModule_ProvideXtreamClientFactory create(Provider<OkHttpClient> httpProvider) {
    return new AppModule_ProvideXtreamClientFactory(httpProvider);
  }

  /**
   * checkNotNullFromProvides rejects a null from the module, so callers can rely on getting a
   * non-null XtreamClient.
   */
  public static XtreamClient provideXtreamClient(OkHttpClient http) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideXtreamClient(http));
  }
}
