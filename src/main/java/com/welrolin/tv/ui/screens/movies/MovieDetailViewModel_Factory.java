/*
 * Turns six injected providers into a MovieDetailViewModel. Callers get the factory through create
 * or the public constructor. Each get call then pulls one value from every provider and hands them
 * to newInstance, which runs the view model constructor. The six final fields are the only state,
 * written once and read on every get, so the factory keeps no view model and returns a fresh one
 * per call.
 */
package com.welrolin.tv.ui.screens.movies;

import androidx.lifecycle.SavedStateHandle;
import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.FavoritesRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a MovieDetailViewModel from 6 providers; the constructor only stores them, so no dependency
 * is resolved until get runs.
 */
public final class MovieDetailViewModel_Factory implements Factory<MovieDetailViewModel> {
  /**
   * Kept as a provider, not a value, so a handle is fetched at each get rather than once when the
   * factory is built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<FavoritesRepository> favoritesRepositoryProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  /**
   * No provider is called here, so a provider that would fail fails only later, inside get.
   */
  public MovieDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider, Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider, Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<RecentDao> recentDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.favoritesRepositoryProvider = favoritesRepositoryProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public MovieDetailViewModel get() {
    // Providers are asked left to right in constructor order. If one throws, the ones after it are
    // never asked and no view model is made.
    return newInstance(savedStateHandleProvider.get(), profileRepositoryProvider.get(), vodDaoProvider.get(), favoritesRepositoryProvider.get(), recentDaoProvider.get(), vodRepositoryProvider.get());
  }

  /**
   * Static entry point that wraps the constructor with the same parameter order.
   */
  public static MovieDetailViewModel_Factory create(Provider<SavedStateHandle> savedStateHandleProvider, Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider, Provider<FavoritesRepository> favoritesRepositoryProvider, Provider<RecentDao> recentDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    return new MovieDetailViewModel_Factory(savedStateHandleProvider, profileRepositoryProvider, vodDaoProvider, favoritesRepositoryProvider, recentDaoProvider, vodRepositoryProvider);
  }

  /**
   * Arguments go to the MovieDetailViewModel constructor in exactly this order.
   */
  public static MovieDetailViewModel newInstance(SavedStateHandle savedStateHandle, ProfileRepository profileRepository, VodDao vodDao, FavoritesRepository favoritesRepository, RecentDao recentDao, VodRepository vodRepository) {
    // Uses new, so every call yields a distinct view model even when the six arguments are the
    // same objects.
    return new MovieDetailViewModel(savedStateHandle, profileRepository, vodDao, favoritesRepository, recentDao, vodRepository);
  }
}
