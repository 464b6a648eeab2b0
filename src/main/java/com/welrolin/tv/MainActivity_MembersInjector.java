/*
 * Sets MainActivity's appPrefs field: injectMembers asks the stored provider for an AppPrefs each
 * time it runs and hands it to the static injectAppPrefs, which writes the field directly, so that
 * field cannot become private.
 */
package com.welrolin.tv;

import com.welrolin.tv.data.prefs.AppPrefs;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPrefs> appPrefsProvider;

  public MainActivity_MembersInjector(Provider<AppPrefs> appPrefsProvider) {
    this.appPrefsProvider = appPrefsProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<AppPrefs> appPrefsProvider) {
    return new MainActivity_MembersInjector(appPrefsProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAppPrefs(instance, appPrefsProvider.get());
  }

  public static void injectAppPrefs(MainActivity instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }
}
