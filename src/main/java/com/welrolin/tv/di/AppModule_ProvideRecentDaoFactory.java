/*
 * Supplies a RecentDao. get pulls the AppDatabase from its Provider at call time, not at
 * construction, and hands it to AppModule.provideRecentDao through the static method. A null DAO
 * from the module is rejected by checkNotNullFromProvides.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.RecentDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideRecentDaoFactory implements Factory<RecentDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideRecentDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecentDao get() {
    return provideRecentDao(dbProvider.get());
  }

  public static AppModule_ProvideRecentDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideRecentDaoFactory(dbProvider);
  }

  public static RecentDao provideRecentDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecentDao(db));
  }
}
