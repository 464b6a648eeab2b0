/*
 * Builds SettingsViewModel instances for the dependency graph. The constructor stores fourteen
 * providers, one for each view-model constructor argument. get() resolves each provider and hands
 * the results to newInstance, which calls the SettingsViewModel constructor. Nothing is resolved
 * when the factory is built; every dependency is fetched only when get() runs. create is the
 * static entry that wraps the providers, and newInstance lets a caller that already holds the
 * dependencies skip the providers entirely.
 */
package com.welrolin.tv.ui.screens.settings;

import android.content.Context;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.db.ProfileDao;
import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.db.RecordingDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.epg.EpgRepository;
import com.welrolin.tv.data.prefs.AppPrefs;
import com.welrolin.tv.data.recording.RecordingRepository;
import com.welrolin.tv.data.repo.ContentRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;
import com.welrolin.tv.data.update.UpdateChecker;
import com.welrolin.tv.recording.RecordScheduler;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Silences unchecked, raw-type, Kotlin-internal and cast warnings for the whole class; no runtime
 * behaviour depends on this annotation.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  // Every field holds a provider, not a resolved value, so each dependency is looked up again on
  // every get() call rather than captured once at construction.
  private final Provider<Context> contextProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<RecordScheduler> recordSchedulerProvider;

  private final Provider<ProfileDao> profileDaoProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<RecordingDao> recordingDaoProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<AppPrefs> prefsProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  // Stores the providers in the same order as the SettingsViewModel constructor parameters. No
  // null checks are made, so a null provider fails only later, when get() dereferences it.
  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider, Provider<VodRepository> vodRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RecordScheduler> recordSchedulerProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<ContentDao> contentDaoProvider,
      Provider<VodDao> vodDaoProvider, Provider<RecordingDao> recordingDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<AppPrefs> prefsProvider,
      Provider<UpdateChecker> updateCheckerProvider) {
    this.contextProvider = contextProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.recordSchedulerProvider = recordSchedulerProvider;
    this.profileDaoProvider = profileDaoProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.recordingDaoProvider = recordingDaoProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.prefsProvider = prefsProvider;
    this.updateCheckerProvider = updateCheckerProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call asks all fourteen providers in turn, from context to updateChecker, and returns a
    // new SettingsViewModel. The order must match newInstance, and because every parameter has a
    // distinct type, a swapped argument fails to compile rather than binding the wrong dependency.
    return newInstance(contextProvider.get(), profileRepositoryProvider.get(), contentRepositoryProvider.get(), epgRepositoryProvider.get(), vodRepositoryProvider.get(), recordingRepositoryProvider.get(), recordSchedulerProvider.get(), profileDaoProvider.get(), contentDaoProvider.get(), vodDaoProvider.get(), recordingDaoProvider.get(), recentDaoProvider.get(), prefsProvider.get(), updateCheckerProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider, Provider<VodRepository> vodRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider,
      Provider<RecordScheduler> recordSchedulerProvider,
      Provider<ProfileDao> profileDaoProvider, Provider<ContentDao> contentDaoProvider,
      Provider<VodDao> vodDaoProvider, Provider<RecordingDao> recordingDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<AppPrefs> prefsProvider,
      Provider<UpdateChecker> updateCheckerProvider) {
    // Behaves the same as the constructor and does no caching, so two calls yield two separate
    // factories around the same providers.
    return new SettingsViewModel_Factory(contextProvider, profileRepositoryProvider, contentRepositoryProvider, epgRepositoryProvider, vodRepositoryProvider, recordingRepositoryProvider, recordSchedulerProvider, profileDaoProvider, contentDaoProvider, vodDaoProvider, recordingDaoProvider, recentDaoProvider, prefsProvider, updateCheckerProvider);
  }

  public static SettingsViewModel newInstance(Context context, ProfileRepository profileRepository,
      ContentRepository contentRepository, EpgRepository epgRepository,
      VodRepository vodRepository, RecordingRepository recordingRepository,
      RecordScheduler recordScheduler, ProfileDao profileDao, ContentDao contentDao,
      VodDao vodDao, RecordingDao recordingDao, RecentDao recentDao, AppPrefs prefs,
      UpdateChecker updateChecker) {
    // The only place in this class that invokes the SettingsViewModel constructor, taking
    // already-resolved values instead of providers.
    return new SettingsViewModel(context, profileRepository, contentRepository, epgRepository, vodRepository, recordingRepository, recordScheduler, profileDao, contentDao, vodDao, recordingDao, recentDao, prefs, updateChecker);
  }
}
