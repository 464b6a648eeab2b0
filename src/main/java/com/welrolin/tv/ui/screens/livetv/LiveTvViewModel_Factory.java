/*
 * Builds LiveTvViewModel instances for Dagger from ten stored Providers covering the player
 * manager, the profile, favorites, EPG, recording and preference sources, two data access objects,
 * and an androidx SavedStateHandle. Each get() draws one value from every provider, in parameter
 * order, and passes them to newInstance, which calls the LiveTvViewModel constructor. The
 * SavedStateHandle arrives through a provider like the others, so the value used is whatever that
 * provider returns at the moment get() runs. Apart from the providers the factory holds no state.
 */
package com.welrolin.tv.ui.screens.livetv;

import androidx.lifecycle.SavedStateHandle;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.epg.EpgLookup;
import com.welrolin.tv.data.epg.EpgRepository;
import com.welrolin.tv.data.prefs.AppPrefs;
import com.welrolin.tv.data.recording.RecordingRepository;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.player.PlayerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LiveTvViewModel_Factory implements Factory<LiveTvViewModel> {
  private final Provider<PlayerManager> playerManagerProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<EpgLookup> epgLookupProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  private final Provider<AppPrefs> prefsProvider;

  /**
   * This provider comes last in every parameter list, so the SavedStateHandle is drawn only after
   * the nine other providers have returned.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * No argument is checked for null; a missing provider only shows up as a NullPointerException
   * when get() dereferences it.
   */
  public LiveTvViewModel_Factory(Provider<PlayerManager> playerManagerProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<RecentDao> recentDaoProvider, Provider<EpgLookup> epgLookupProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider, Provider<AppPrefs> prefsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.playerManagerProvider = playerManagerProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.epgLookupProvider = epgLookupProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public LiveTvViewModel get() {
    // Java evaluates these ten calls left to right, so if, for instance, epgLookupProvider throws,
    // the EPG repository, recording, prefs and saved-state providers are never asked and no view
    // model is built.
    return newInstance(playerManagerProvider.get(), profileRepositoryProvider.get(), contentDaoProvider.get(), favoritesRepositoryProvider.get(), recentDaoProvider.get(), epgLookupProvider.get(), epgRepositoryProvider.get(), recordingRepositoryProvider.get(), prefsProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static equivalent of the public constructor, returning a new factory on each call.
   */
  public static LiveTvViewModel_Factory create(Provider<PlayerManager> playerManagerProvider,
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<RecentDao> recentDaoProvider, Provider<EpgLookup> epgLookupProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider, Provider<AppPrefs> prefsProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new LiveTvViewModel_Factory(playerManagerProvider, profileRepositoryProvider, contentDaoProvider, favoritesRepositoryProvider, recentDaoProvider, epgLookupProvider, epgRepositoryProvider, recordingRepositoryProvider, prefsProvider, savedStateHandleProvider);
  }

  /**
   * Takes ready dependencies rather than providers, so a caller holding a SavedStateHandle and the
   * other nine values can build the view model without Dagger.
   */
  public static LiveTvViewModel newInstance(PlayerManager playerManager,
      ProfileRepository profileRepository, ContentDao contentDao,
      FavoritesRepository favoritesRepository, RecentDao recentDao, EpgLookup epgLookup,
      EpgRepository epgRepository, RecordingRepository recordingRepository, AppPrefs prefs,
      SavedStateHandle savedStateHandle) {
    return new LiveTvViewModel(playerManager, profileRepository, contentDao, favoritesRepository, recentDao, epgLookup, epgRepository, recordingRepository, prefs, savedStateHandle);
  }
}
