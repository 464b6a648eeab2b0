/*
 * Supplies a ProfileDao by taking an AppDatabase from dbProvider and passing it to
 * AppModule.provideProfileDao. The static provideProfileDao can be called directly with a database
 * already in hand. A null return from the module throws rather than reaching an injection site.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.ProfileDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideProfileDaoFactory implements Factory<ProfileDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideProfileDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProfileDao get() {
    return provideProfileDao(dbProvider.get());
  }

  public static AppModule_ProvideProfileDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideProfileDaoFactory(dbProvider);
  }

  public static ProfileDao provideProfileDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProfileDao(db));
  }
}
