/*
 * Builds a MoviesViewModel by having get read one value from each of the four stored providers and
 * pass them to newInstance, which calls the view model constructor. The four final provider fields
 * are the only state, so one factory can serve any number of get calls, each producing a new view
 * model.
 */
package com.welrolin.tv.ui.screens.movies;

import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a MoviesViewModel from 4 providers; the constructor only stores them, so no dependency
 * is resolved until get runs.
 */
public final class MoviesViewModel_Factory implements Factory<MoviesViewModel> {
  /**
   * Set only by the constructor and final, so the dependencies a factory uses never change after
   * it is built.
   */
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public MoviesViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider, Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<VodRepository> vodRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public MoviesViewModel get() {
    // Each provider is asked once per call, in constructor order. An exception from one stops the
    // call before later providers run.
    return newInstance(profileRepositoryProvider.get(), vodDaoProvider.get(), favoritesRepositoryProvider.get(), vodRepositoryProvider.get());
  }

  public static MoviesViewModel_Factory create(Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider, Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<VodRepository> vodRepositoryProvider) {
    // Same as calling the constructor, offered as a static entry point.
    return new MoviesViewModel_Factory(profileRepositoryProvider, vodDaoProvider, favoritesRepositoryProvider, vodRepositoryProvider);
  }

  /**
   * Arguments go to the MoviesViewModel constructor in exactly this order.
   */
  public static MoviesViewModel newInstance(ProfileRepository profileRepository, VodDao vodDao, FavoritesRepository favoritesRepository, VodRepository vodRepository) {
    // The constructor runs every time, so each call gives a new view model.
    return new MoviesViewModel(profileRepository, vodDao, favoritesRepository, vodRepository);
  }
}
