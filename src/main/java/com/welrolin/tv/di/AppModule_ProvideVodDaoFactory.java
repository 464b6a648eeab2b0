/*
 * Returns a VodDao from AppModule.INSTANCE.provideVodDao, passing it whatever AppDatabase the
 * provider returns at the moment get() runs.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.VodDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideVodDaoFactory implements Factory<VodDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideVodDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public VodDao get() {
    return provideVodDao(dbProvider.get());
  }

  public static AppModule_ProvideVodDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideVodDaoFactory(dbProvider);
  }

  public static VodDao provideVodDao(AppDatabase db) {
    // If the module method returns null, the call fails here with an exception instead of handing
    // null to the VodDao's users.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideVodDao(db));
  }
}
