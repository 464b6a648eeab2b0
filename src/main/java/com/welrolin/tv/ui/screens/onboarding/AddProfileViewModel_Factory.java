/*
 * Builds AddProfileViewModel instances for Dagger from a profile repository provider and a content
 * repository provider. get() draws one value from each provider and passes both to newInstance,
 * which calls the view model constructor. create only wraps the providers in a new factory.
 */
package com.welrolin.tv.ui.screens.onboarding;

import com.welrolin.tv.data.repo.ContentRepository;
import com.welrolin.tv.data.repo.ProfileRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AddProfileViewModel_Factory implements Factory<AddProfileViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentRepository> contentRepositoryProvider;

  public AddProfileViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentRepositoryProvider = contentRepositoryProvider;
  }

  @Override
  public AddProfileViewModel get() {
    // Both providers are read on every call, profile first, so each get() builds a new view model.
    // Whether the repositories are shared between calls depends on how each provider is bound.
    return newInstance(profileRepositoryProvider.get(), contentRepositoryProvider.get());
  }

  public static AddProfileViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentRepository> contentRepositoryProvider) {
    return new AddProfileViewModel_Factory(profileRepositoryProvider, contentRepositoryProvider);
  }

  public static AddProfileViewModel newInstance(ProfileRepository profileRepository,
      ContentRepository contentRepository) {
    return new AddProfileViewModel(profileRepository, contentRepository);
  }
}
