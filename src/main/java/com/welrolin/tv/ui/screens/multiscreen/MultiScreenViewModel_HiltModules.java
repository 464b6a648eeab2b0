package com.welrolin.tv.ui.screens.multiscreen;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holder for the two modules. The private constructor keeps it from being instantiated.
 */
public final class MultiScreenViewModel_HiltModules {
  private MultiScreenViewModel_HiltModules() {
  }

  /**
   * Binds {@link MultiScreenViewModel} into the {@link ViewModel} map, keyed by its class.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key is a class-name string, so building the map does not load MultiScreenViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MultiScreenViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MultiScreenViewModel vm);
  }

  /**
   * Marks {@link MultiScreenViewModel} as present in the map of view model class keys.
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
    @LazyClassKey(MultiScreenViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
