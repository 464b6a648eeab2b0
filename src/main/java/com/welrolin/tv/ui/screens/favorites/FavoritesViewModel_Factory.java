/*
 * Builds FavoritesViewModel instances for Dagger from two stored Providers: get() draws a profile
 * repository and a favorites repository and passes them to newInstance, which calls the
 * constructor, so every get() returns a new view model.
 */
package com.welrolin.tv.ui.screens.favorites;

import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  public FavoritesViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    // The providers are asked in argument order, profile first; a failure there stops before the
    // favorites repository is requested.
    return newInstance(profileRepositoryProvider.get(), favoritesRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<FavoritesRepository> favoritesRepositoryProvider) {
    return new FavoritesViewModel_Factory(profileRepositoryProvider, favoritesRepositoryProvider);
  }

  /**
   * Callers that already hold both repositories can use this directly and bypass the providers.
   */
  public static FavoritesViewModel newInstance(ProfileRepository profileRepository,
      FavoritesRepository favoritesRepository) {
    return new FavoritesViewModel(profileRepository, favoritesRepository);
  }
}
