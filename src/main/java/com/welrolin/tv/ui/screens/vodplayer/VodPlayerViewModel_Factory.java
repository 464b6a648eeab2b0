/*
 * Builds VodPlayerViewModel instances for dependency injection. Eight providers are stored when
 * the factory is constructed. Each get() call pulls one value from every provider and passes them,
 * in constructor order, to newInstance. create is a static shortcut to the constructor, and
 * newInstance is the one place that calls the view model constructor directly.
 */
package com.welrolin.tv.ui.screens.vodplayer;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.welrolin.tv.data.db.RecentDao;
import com.welrolin.tv.data.db.RecordingDao;
import com.welrolin.tv.data.db.VodDao;
import com.welrolin.tv.data.repo.ProfileRepository;
import com.welrolin.tv.data.xtream.XtreamClient;
import com.welrolin.tv.player.PlayerManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class VodPlayerViewModel_Factory implements Factory<VodPlayerViewModel> {
  /**
   * The providers are kept unresolved, so no dependency is looked up until get() runs. Whether a
   * provider hands back a shared or a new object on each call is decided by that provider, not by
   * this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PlayerManager> playerManagerProvider;

  private final Provider<ProfileRepository> profileRepositoryProvider;

  private final Provider<VodDao> vodDaoProvider;

  private final Provider<RecentDao> recentDaoProvider;

  private final Provider<RecordingDao> recordingDaoProvider;

  private final Provider<XtreamClient> xtreamProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public VodPlayerViewModel_Factory(Provider<Context> contextProvider,
      Provider<PlayerManager> playerManagerProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<RecordingDao> recordingDaoProvider,
      Provider<XtreamClient> xtreamProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.playerManagerProvider = playerManagerProvider;
    this.profileRepositoryProvider = profileRepositoryProvider;
    this.vodDaoProvider = vodDaoProvider;
    this.recentDaoProvider = recentDaoProvider;
    this.recordingDaoProvider = recordingDaoProvider;
    this.xtreamProvider = xtreamProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public VodPlayerViewModel get() {
    // Every call resolves all eight providers left to right in argument order. If one provider
    // throws, construction stops before the view model exists, and providers later in the list are
    // never asked.
    return newInstance(contextProvider.get(), playerManagerProvider.get(), profileRepositoryProvider.get(), vodDaoProvider.get(), recentDaoProvider.get(), recordingDaoProvider.get(), xtreamProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static equivalent of the constructor. It returns a new factory on every call, unlike the
   * key-set factory, which shares one instance.
   */
  public static VodPlayerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PlayerManager> playerManagerProvider,
      Provider<ProfileRepository> profileRepositoryProvider, Provider<VodDao> vodDaoProvider,
      Provider<RecentDao> recentDaoProvider, Provider<RecordingDao> recordingDaoProvider,
      Provider<XtreamClient> xtreamProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new VodPlayerViewModel_Factory(contextProvider, playerManagerProvider, profileRepositoryProvider, vodDaoProvider, recentDaoProvider, recordingDaoProvider, xtreamProvider, savedStateHandleProvider);
  }

  /**
   * Takes dependencies that are already resolved and forwards them to the constructor without any
   * checks. A null argument therefore reaches the view model unchanged.
   */
  public static VodPlayerViewModel newInstance(Context context, PlayerManager playerManager,
      ProfileRepository profileRepository, VodDao vodDao, RecentDao recentDao,
      RecordingDao recordingDao, XtreamClient xtream, SavedStateHandle savedStateHandle) {
    return new VodPlayerViewModel(context, playerManager, profileRepository, vodDao, recentDao, recordingDao, xtream, savedStateHandle);
  }
}
