/*
 * Supplies AppPrefs by calling provideAppPrefs on the AppModule singleton with a Context taken
 * from the provider. The static provideAppPrefs can also be called directly, without a factory
 * instance.
 */
package com.welrolin.tv.di;

import android.content.Context;

import com.welrolin.tv.data.prefs.AppPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideAppPrefsFactory implements Factory<AppPrefs> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideAppPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPrefs get() {
    return provideAppPrefs(contextProvider.get());
  }

  public static AppModule_ProvideAppPrefsFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideAppPrefsFactory(contextProvider);
  }

  public static AppPrefs provideAppPrefs(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so a null AppPrefs never
    // reaches a consumer.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppPrefs(context));
  }
}
