/*
 * Builds HomeViewModel instances for Dagger from seven stored Providers that mix repositories
 * (profile, favorites, content, recording) with data access objects for content, recent items and
 * VOD. Each get() draws one value from every provider and passes them to newInstance, which calls
 * the HomeViewModel constructor, so each call yields a new view model. The factory holds no other
 * state, and create and the public constructor are interchangeable ways to build it.
 */
package com.welrolin.tv.ui.screens.home;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.recording.RecordingRepository;
import com.welrolin.tv.data.repo.ContentRepository;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<RecordingRepository> recordingRepositoryProvider;

  /**
   * This constructor, create and newInstance all use the same seven-slot parameter order, so
   * adding or reordering a dependency means changing all three together.
   */
  public HomeViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<RecentDao> recentDaoProvider, Provider<VodDao> vodDaoProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.recordingRepositoryProvider = recordingRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // The arguments are evaluated left to right, so profileRepositoryProvider is asked first and
    // recordingRepositoryProvider last; if any provider throws, the ones after it are not called.
    return newInstance(profileRepositoryProvider.get(), contentDaoProvider.get(), favoritesRepositoryProvider.get(), recentDaoProvider.get(), vodDaoProvider.get(), contentRepositoryProvider.get(), recordingRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<RecentDao> recentDaoProvider, Provider<VodDao> vodDaoProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<RecordingRepository> recordingRepositoryProvider) {
    return new HomeViewModel_Factory(profileRepositoryProvider, contentDaoProvider, favoritesRepositoryProvider, recentDaoProvider, vodDaoProvider, contentRepositoryProvider, recordingRepositoryProvider);
  }

  /**
   * Usable without providers when all seven dependencies are already at hand, for example in a
   * test that passes its own DAOs.
   */
  public static HomeViewModel newInstance(ProfileRepository profileRepository,
      ContentDao contentDao, FavoritesRepository favoritesRepository, RecentDao recentDao,
      VodDao vodDao, ContentRepository contentRepository,
      RecordingRepository recordingRepository) {
    return new HomeViewModel(profileRepository, contentDao, favoritesRepository, recentDao, vodDao, contentRepository, recordingRepository);
  }
}
