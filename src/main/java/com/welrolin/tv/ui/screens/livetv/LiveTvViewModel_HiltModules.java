package com.welrolin.tv.ui.screens.livetv;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holder for the two modules. The private constructor keeps it from being instantiated.
 */
public final class LiveTvViewModel_HiltModules {
  private LiveTvViewModel_HiltModules() {
  }

  /**
   * Binds {@link LiveTvViewModel} into the {@link ViewModel} map, keyed by its class.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key is a class-name string, so building the map does not load LiveTvViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LiveTvViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(LiveTvViewModel vm);
  }

  /**
   * Marks {@link LiveTvViewModel} as present in the map of view model class keys.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. Only the key's presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LiveTvViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
