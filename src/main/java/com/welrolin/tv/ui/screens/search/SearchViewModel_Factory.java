/*
 * Builds SearchViewModel for Dagger from five providers: the profile repository, the content,
 * programme and VOD DAOs, and the VOD repository. get() draws one value from each provider and
 * passes them to newInstance, which calls the constructor. The public constructor and create only
 * store the providers. The parameter order is the same in the constructor, create, get and
 * newInstance, and it matches the order of SearchViewModel's constructor arguments.
 */
package com.welrolin.tv.ui.screens.search;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.db.ProgrammeDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.repo.VodRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<ProgrammeDao> programmeDaoProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<VodRepository> vodRepositoryProvider;

  public SearchViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider, Provider<ProgrammeDao> programmeDaoProvider,
      Provider<VodDao> vodDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.programmeDaoProvider = programmeDaoProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.vodRepositoryProvider = vodRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // Providers are read left to right on every call, so each get() builds a fresh view model.
    // Whether the DAOs or repositories are shared depends on each provider's own binding.
    return newInstance(profileRepositoryProvider.get(), contentDaoProvider.get(), programmeDaoProvider.get(), vodDaoProvider.get(), vodRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider, Provider<ProgrammeDao> programmeDaoProvider,
      Provider<VodDao> vodDaoProvider, Provider<VodRepository> vodRepositoryProvider) {
    return new SearchViewModel_Factory(profileRepositoryProvider, contentDaoProvider, programmeDaoProvider, vodDaoProvider, vodRepositoryProvider);
  }

  /**
   * Static entry point for callers that already hold all five dependencies; it skips the providers
   * entirely.
   */
  public static SearchViewModel newInstance(ProfileRepository profileRepository,
      ContentDao contentDao, ProgrammeDao programmeDao, VodDao vodDao,
      VodRepository vodRepository) {
    return new SearchViewModel(profileRepository, contentDao, programmeDao, vodDao, vodRepository);
  }
}
