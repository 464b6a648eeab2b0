/*
 * Registers VodPlayerViewModel in Hilt's view model map. BindsModule binds the concrete view model
 * as a ViewModel under its class key. KeyModule puts the same class key into a key set with the
 * value true.
 */
package com.welrolin.tv.ui.screens.vodplayer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VodPlayerViewModel_HiltModules {
  private VodPlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VodPlayerViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(VodPlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VodPlayerViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
