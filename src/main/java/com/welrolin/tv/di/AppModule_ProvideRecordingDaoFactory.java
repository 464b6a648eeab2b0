/*
 * Supplies a RecordingDao by asking dbProvider for the AppDatabase on each get call and passing it
 * to AppModule.provideRecordingDao. The static entry point serves callers that hold the database
 * already. checkNotNullFromProvides makes a null module result throw at once.
 */
package com.welrolin.tv.di;

import com.welrolin.tv.data.db.AppDatabase;
import com.welrolin.tv.data.db.RecordingDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideRecordingDaoFactory implements Factory<RecordingDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideRecordingDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public RecordingDao get() {
    return provideRecordingDao(dbProvider.get());
  }

  public static AppModule_ProvideRecordingDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideRecordingDaoFactory(dbProvider);
  }

  public static RecordingDao provideRecordingDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecordingDao(db));
  }
}
