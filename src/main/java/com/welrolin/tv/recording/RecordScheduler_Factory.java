/*
 * Creates a RecordScheduler from a Context and a RecordingDao. When get() runs, each comes from
 * its own provider, and newInstance passes both, in order, to the RecordScheduler constructor.
 */
package com.welrolin.tv.recording;

import android.content.Context;

import com.welrolin.tv.data.db.RecordingDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordScheduler_Factory implements Factory<RecordScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<RecordingDao> recordingDaoProvider;

  public RecordScheduler_Factory(Provider<Context> contextProvider,
      Provider<RecordingDao> recordingDaoProvider) {
    this.contextProvider = contextProvider;
    this.recordingDaoProvider = recordingDaoProvider;
  }

  @Override
  public RecordScheduler get() {
    // The arguments follow the constructor's order, context first and then the DAO, so reordering
    // the constructor's parameters means reordering them here too.
    return newInstance(contextProvider.get(), recordingDaoProvider.get());
  }

  public static RecordScheduler_Factory create(Provider<Context> contextProvider,
      Provider<RecordingDao> recordingDaoProvider) {
    return new RecordScheduler_Factory(contextProvider, recordingDaoProvider);
  }

  public static RecordScheduler newInstance(Context context, RecordingDao recordingDao) {
    return new RecordScheduler(context, recordingDao);
  }
}
