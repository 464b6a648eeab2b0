/*
 * Builds SeriesViewModel for Dagger from four providers: the profile repository, the VOD DAO, the
 * favorites repository and the VOD repository. get() draws one value from each provider and
 * forwards them to newInstance, which calls the constructor. create and the public constructor
 * just store the providers. The parameter order is the same across the constructor, create, get
 * and newInstance, and it matches SeriesViewModel's constructor.
 */
package com.welrolin.tv.ui.screens.series;

import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SeriesViewModel_Factory implements Factory<SeriesViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public SeriesViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<VodDao> vodDaoProvider, Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public SeriesViewModel get() {
    // Each call reads every provider again, left to right, so a new view model results each time.
    // Sharing of the dependencies depends on the providers' bindings.
    return newInstance(profileRepositoryProvider.get(), vodDaoProvider.get(), favoritesRepositoryProvider.get(), vodRepositoryProvider.get());
  }

  public static SeriesViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider) {
    return new SeriesViewModel_Factory(profileRepositoryProvider, vodDaoProvider, favoritesRepositoryProvider, vodRepositoryProvider);
  }

  /**
   * Static constructor path for callers that already hold the four dependencies.
   */
  public static SeriesViewModel newInstance(ProfileRepository profileRepository, VodDao vodDao,
      FavoritesRepository favoritesRepository, VodRepository vodRepository) {
    return new SeriesViewModel(profileRepository, vodDao, favoritesRepository, vodRepository);
  }
}
