/*
 * Supplies a FavoriteDao in two steps. get first obtains the AppDatabase from dbProvider, then the
 * static provideFavoriteDao asks AppModule for that database's DAO. The static path also serves
 * callers that already hold a database, and a null DAO fails the precondition check.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.FavoriteDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideFavoriteDaoFactory implements Factory<FavoriteDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideFavoriteDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteDao get() {
    return provideFavoriteDao(dbProvider.get());
  }

  public static AppModule_ProvideFavoriteDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideFavoriteDaoFactory(dbProvider);
  }

  public static FavoriteDao provideFavoriteDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFavoriteDao(db));
  }
}
