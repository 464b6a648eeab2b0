/*
 * Fills in BootReceiver's reconciler field: injectMembers takes a RecordingReconciler from the
 * stored provider and assigns it through the static injectReconciler.
 */
package com.welrolin.tv.recording;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * A {@link MembersInjector} for {@link BootReceiver}.
 */
public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<RecordingReconciler> reconcilerProvider;

  public BootReceiver_MembersInjector(Provider<RecordingReconciler> reconcilerProvider) {
    this.reconcilerProvider = reconcilerProvider;
  }

  public static MembersInjector<BootReceiver> create(
      Provider<RecordingReconciler> reconcilerProvider) {
    return new BootReceiver_MembersInjector(reconcilerProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectReconciler(instance, reconcilerProvider.get());
  }

  /**
   * The direct assignment needs reconciler to be non-private and visible within this package, and
   * it overwrites any earlier value.
   */
  public static void injectReconciler(BootReceiver instance, RecordingReconciler reconciler) {
    instance.reconciler = reconciler;
  }
}
