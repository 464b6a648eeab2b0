/*
 * Builds MainViewModel instances for Dagger: four stored Providers feed get(), which draws one
 * value from each and passes them to newInstance, the one place that calls the MainViewModel
 * constructor, so each get() yields a new view model.
 */
package com.welrolin.tv.ui;

import com.welrolin.tv.data.epg.EpgRepository;
import com.welrolin.tv.data.repo.ContentRepository;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  private final Provider<EpgRepository> epgRepositoryProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public MainViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider, Provider<VodRepository> vodRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
    this.epgRepositoryProvider = epgRepositoryProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public MainViewModel get() {
    // Java evaluates these arguments left to right, so the providers are asked in the order
    // profile, content, epg, vod; if one throws, the later ones are never called and no view model
    // is built.
    return newInstance(profileRepositoryProvider.get(), contentRepositoryProvider.get(), epgRepositoryProvider.get(), vodRepositoryProvider.get());
  }

  /**
   * Static counterpart of the public constructor that checks nothing, so a null provider only
   * surfaces as a NullPointerException at the first get().
   */
  public static MainViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider,
      Provider<EpgRepository> epgRepositoryProvider,
      Provider<VodRepository> vodRepositoryProvider) {
    return new MainViewModel_Factory(profileRepositoryProvider, contentRepositoryProvider, epgRepositoryProvider, vodRepositoryProvider);
  }

  public static MainViewModel newInstance(ProfileRepository profileRepository,
      ContentRepository contentRepository, EpgRepository epgRepository, VodRepository vodRepository) {
    return new MainViewModel(profileRepository, contentRepository, epgRepository, vodRepository);
  }
}
