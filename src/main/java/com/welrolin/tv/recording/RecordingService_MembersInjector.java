/*
 * Sets three fields on a RecordingService: coordinator, recordingDao and appPrefs. injectMembers
 * asks each stored provider for a value and hands it to the matching static setter, which writes
 * the field directly. The service must therefore not use these fields until injection has
 * finished, and the fields must be visible within this package.
 */
package com.welrolin.tv.recording;

import com.welrolin.tv.data.db.RecordingDao;
import com.welrolin.tv.data.prefs.AppPrefs;

import dagger.MembersInjector;
import dagger.internal.Provider;

/**
 * A {@link MembersInjector} for {@link RecordingService}.
 */
public final class RecordingService_MembersInjector implements MembersInjector<RecordingService> {
  private final Provider<RecordingCoordinator> coordinatorProvider;

  private final Provider<RecordingDao> recordingDaoProvider;

  private final Provider<AppPrefs> appPrefsProvider;

  public RecordingService_MembersInjector(Provider<RecordingCoordinator> coordinatorProvider,
      Provider<RecordingDao> recordingDaoProvider, Provider<AppPrefs> appPrefsProvider) {
    this.coordinatorProvider = coordinatorProvider;
    this.recordingDaoProvider = recordingDaoProvider;
    this.appPrefsProvider = appPrefsProvider;
  }

  public static MembersInjector<RecordingService> create(
      Provider<RecordingCoordinator> coordinatorProvider,
      Provider<RecordingDao> recordingDaoProvider, Provider<AppPrefs> appPrefsProvider) {
    return new RecordingService_MembersInjector(coordinatorProvider, recordingDaoProvider,
        appPrefsProvider);
  }

  @Override
  public void injectMembers(RecordingService instance) {
    // Fields are set in order: coordinator, then DAO, then prefs. If a provider throws, the fields
    // set before it keep their values and the later ones stay untouched.
    injectCoordinator(instance, coordinatorProvider.get());
    injectRecordingDao(instance, recordingDaoProvider.get());
    injectAppPrefs(instance, appPrefsProvider.get());
  }

  /**
   * These static setters let a caller inject one field alone, with a value built by hand, without
   * creating this injector.
   */
  public static void injectCoordinator(RecordingService instance,
      RecordingCoordinator coordinator) {
    instance.coordinator = coordinator;
  }

  public static void injectRecordingDao(RecordingService instance, RecordingDao recordingDao) {
    instance.recordingDao = recordingDao;
  }

  public static void injectAppPrefs(RecordingService instance, AppPrefs appPrefs) {
    instance.appPrefs = appPrefs;
  }
}
