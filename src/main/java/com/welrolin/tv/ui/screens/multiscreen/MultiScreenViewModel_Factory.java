/*
 * Produces MultiScreenViewModel objects from four providers held in final fields. get resolves all
 * four and routes them through newInstance, which can also be called directly with instances
 * already in hand. create and the public constructor are interchangeable ways to build the
 * factory.
 */
package com.welrolin.tv.ui.screens.multiscreen;

import com.welrolin.tv.data.db.ContentDao;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.player.DeviceCapabilities;
import com.welrolin.tv.player.PlayerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds a MultiScreenViewModel from four providers. Each get() asks every provider again, so
 * whether instances are shared depends on how those providers are scoped.
 */
public final class MultiScreenViewModel_Factory implements Factory<MultiScreenViewModel> {
  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<ContentDao> contentDaoProvider;

  private final Provider<PlayerManager> playerManagerProvider;

  private final Provider<DeviceCapabilities> deviceCapabilitiesProvider;

  /**
   * Stores the four providers without calling any of them, so building the factory asks nothing of
   * the dependencies.
   */
  public MultiScreenViewModel_Factory(Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider, Provider<PlayerManager> playerManagerProvider,
      Provider<DeviceCapabilities> deviceCapabilitiesProvider) {
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.contentDaoProvider = contentDaoProvider;
    this.playerManagerProvider = playerManagerProvider;
    this.deviceCapabilitiesProvider = deviceCapabilitiesProvider;
  }

  /**
   * Nothing is cached between calls, so each call returns a new MultiScreenViewModel.
   */
  @Override
  public MultiScreenViewModel get() {
    // Argument order must match the MultiScreenViewModel constructor.
    return newInstance(profileRepositoryProvider.get(), contentDaoProvider.get(), playerManagerProvider.get(), deviceCapabilitiesProvider.get());
  }

  public static MultiScreenViewModel_Factory create(
      Provider<ProfileRepository> profileRepositoryProvider,
      Provider<ContentDao> contentDaoProvider, Provider<PlayerManager> playerManagerProvider,
      Provider<DeviceCapabilities> deviceCapabilitiesProvider) {
    // Parameters pass through unchanged, in the order the constructor takes them.
    return new MultiScreenViewModel_Factory(profileRepositoryProvider, contentDaoProvider, playerManagerProvider, deviceCapabilitiesProvider);
  }

  /**
   * Builds directly from instances already in hand and skips the providers.
   */
  public static MultiScreenViewModel newInstance(ProfileRepository profileRepository,
      ContentDao contentDao, PlayerManager playerManager, DeviceCapabilities deviceCapabilities) {
    // Nothing here checks the four arguments. They go straight to the constructor, the same path
    // get takes.
    return new MultiScreenViewModel(profileRepository, contentDao, playerManager, deviceCapabilities);
  }
}
