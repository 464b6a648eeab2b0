/*
 * Builds SeriesDetailViewModel for Dagger from five providers: a SavedStateHandle, the profile
 * repository, the VOD and recent DAOs, and the VOD repository. get() takes one value from each
 * provider and hands them to newInstance, which calls the constructor. create and the public
 * constructor only keep the providers. The same argument order runs through the constructor,
 * create, get and newInstance, and it matches the order of SeriesDetailViewModel's constructor
 * arguments.
 */
package com.welrolin.tv.ui.screens.series;

import androidx.lifecycle.SavedStateHandle;

import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SeriesDetailViewModel_Factory implements Factory<SeriesDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public SeriesDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public SeriesDetailViewModel get() {
    // Each call reads all five providers in order and yields a new view model. The
    // SavedStateHandle comes first, as in the constructor. Whether the other dependencies are
    // shared depends on their bindings.
    return newInstance(savedStateHandleProvider.get(), profileRepositoryProvider.get(), vodDaoProvider.get(), recentDaoProvider.get(), vodRepositoryProvider.get());
  }

  public static SeriesDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    return new SeriesDetailViewModel_Factory(savedStateHandleProvider, profileRepositoryProvider, vodDaoProvider, recentDaoProvider, vodRepositoryProvider);
  }

  /**
   * Lets callers that already hold every dependency build the view model without going through
   * providers.
   */
  public static SeriesDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      ProfileRepository profileRepository, VodDao vodDao, RecentDao recentDao,
      VodRepository vodRepository) {
    return new SeriesDetailViewModel(savedStateHandle, profileRepository, vodDao, recentDao, vodRepository);
  }
}
