/*
 * Builds a RecordingReconciler from a RecordingDao and a RecordScheduler. get() resolves both
 * providers at call time, and newInstance passes the results to the constructor in that order.
 * BootReceiver_MembersInjector takes its reconciler from a Provider of this same type.
 */
package com.welrolin.tv.recording;

import com.welrolin.tv.data.db.RecordingDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RecordingReconciler_Factory implements Factory<RecordingReconciler> {
  private final Provider<RecordingDao> recordingDaoProvider;

  private final Provider<RecordScheduler> recordSchedulerProvider;

  public RecordingReconciler_Factory(Provider<RecordingDao> recordingDaoProvider,
      Provider<RecordScheduler> recordSchedulerProvider) {
    this.recordingDaoProvider = recordingDaoProvider;
    this.recordSchedulerProvider = recordSchedulerProvider;
  }

  @Override
  public RecordingReconciler get() {
    // Both dependencies are fetched on each call, so two reconcilers share a DAO or scheduler only
    // if those providers return shared instances.
    return newInstance(recordingDaoProvider.get(), recordSchedulerProvider.get());
  }

  public static RecordingReconciler_Factory create(Provider<RecordingDao> recordingDaoProvider,
      Provider<RecordScheduler> recordSchedulerProvider) {
    return new RecordingReconciler_Factory(recordingDaoProvider, recordSchedulerProvider);
  }

  public static RecordingReconciler newInstance(RecordingDao recordingDao,
      RecordScheduler recordScheduler) {
    return new RecordingReconciler(recordingDao, recordScheduler);
  }
}
