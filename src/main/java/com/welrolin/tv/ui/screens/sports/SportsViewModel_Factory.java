/*
 * Builds SportsViewModel instances. Five providers are stored at construction and resolved only
 * inside get(), which passes the results in constructor order to newInstance. newInstance then
 * calls the SportsViewModel constructor directly.
 */
package com.welrolin.tv.ui.screens.sports;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.prefs.AppPrefs;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SportsViewModel_Factory implements Factory<SportsViewModel> {
  // Fields hold providers rather than values, so each get() re-resolves every dependency.
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<AppPrefs> prefsProvider;

  // Parameter order mirrors the view-model constructor.
  public SportsViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<AppPrefs> prefsProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SportsViewModel get() {
    // Calls each provider once per invocation and returns a fresh SportsViewModel; a null provider
    // throws here, not in the constructor.
    return newInstance(profileRepositoryProvider.get(), contentDaoProvider.get(), favoritesRepositoryProvider.get(), vodDaoProvider.get(), prefsProvider.get());
  }

  public static SportsViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<AppPrefs> prefsProvider) {
    // Does no caching: each call creates a separate factory around the given providers.
    return new SportsViewModel_Factory(profileRepositoryProvider, contentDaoProvider, favoritesRepositoryProvider, vodDaoProvider, prefsProvider);
  }

  public static SportsViewModel newInstance(ProfileRepository profileRepository,
      ContentDao contentDao, FavoritesRepository favoritesRepository, VodDao vodDao,
      AppPrefs prefs) {
    // Bypasses the providers for a caller that already holds the five resolved dependencies.
    return new SportsViewModel(profileRepository, contentDao, favoritesRepository, vodDao, prefs);
  }
}
