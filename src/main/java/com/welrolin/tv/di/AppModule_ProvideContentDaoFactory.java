/*
 * Supplies a ContentDao by taking the AppDatabase from its Provider and passing it to
 * AppModule.provideContentDao. The static method lets a caller that already holds the database
 * skip creating a factory instance. If the module returns null, checkNotNullFromProvides throws
 * instead of injecting it.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.ContentDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideContentDaoFactory implements Factory<ContentDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideContentDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ContentDao get() {
    return provideContentDao(dbProvider.get());
  }

  public static AppModule_ProvideContentDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideContentDaoFactory(dbProvider);
  }

  public static ContentDao provideContentDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideContentDao(db));
  }
}
