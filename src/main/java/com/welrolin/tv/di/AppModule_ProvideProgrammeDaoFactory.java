/*
 * Obtains a ProgrammeDao from an AppDatabase: get() asks the provider for a database, passes it to
 * AppModule.INSTANCE.provideProgrammeDao, and null-checks the result.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.ProgrammeDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideProgrammeDaoFactory implements Factory<ProgrammeDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideProgrammeDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ProgrammeDao get() {
    // The database is requested on every get(), so the number of AppDatabase instances depends on
    // that provider's scope, not on this class.
    return provideProgrammeDao(dbProvider.get());
  }

  public static AppModule_ProvideProgrammeDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideProgrammeDaoFactory(dbProvider);
  }

  public static ProgrammeDao provideProgrammeDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProgrammeDao(db));
  }
}
