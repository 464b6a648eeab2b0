/*
 * Injects WelrolinApp's two dependencies: injectMembers pulls one value from each provider and
 * writes it through the static setters, recordScheduler first and recordingReconciler second. The
 * providers are set once through create or the constructor and are read again on each
 * injectMembers call.
 */
package com.welrolin.tv;

import com.welrolin.tv.recording.RecordScheduler;
import com.welrolin.tv.recording.RecordingReconciler;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * Assigns WelrolinApp's recordScheduler and recordingReconciler fields. The static setters write
 * those fields directly, so the fields must not become private.
 */
public final class WelrolinApp_MembersInjector implements MembersInjector<WelrolinApp> {
  private final Provider<RecordScheduler> recordSchedulerProvider;

  private final Provider<RecordingReconciler> recordingReconcilerProvider;

  public WelrolinApp_MembersInjector(Provider<RecordScheduler> recordSchedulerProvider,
      Provider<RecordingReconciler> recordingReconcilerProvider) {
    this.recordSchedulerProvider = recordSchedulerProvider;
    this.recordingReconcilerProvider = recordingReconcilerProvider;
  }

  public static MembersInjector<WelrolinApp> create(
      Provider<RecordScheduler> recordSchedulerProvider,
      Provider<RecordingReconciler> recordingReconcilerProvider) {
    return new WelrolinApp_MembersInjector(recordSchedulerProvider, recordingReconcilerProvider);
  }

  @Override
  public void injectMembers(WelrolinApp instance) {
    // Each get() runs at injection time, not at construction, so a provider failure surfaces here;
    // if the scheduler provider throws, the next line never runs and recordingReconciler stays
    // unset.
    injectRecordScheduler(instance, recordSchedulerProvider.get());
    injectRecordingReconciler(instance, recordingReconcilerProvider.get());
  }

  public static void injectRecordScheduler(WelrolinApp instance, RecordScheduler recordScheduler) {
    instance.recordScheduler = recordScheduler;
  }

  public static void injectRecordingReconciler(WelrolinApp instance,
      RecordingReconciler recordingReconciler) {
    instance.recordingReconciler = recordingReconciler;
  }
}
