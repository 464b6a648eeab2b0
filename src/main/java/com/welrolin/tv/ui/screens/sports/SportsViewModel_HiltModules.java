/*
 * Adds SportsViewModel to Hilt's view-model map. BindsModule binds it as a ViewModel under a lazy
 * class key, and KeyModule puts that key into the key set with the value true.
 */
package com.welrolin.tv.ui.screens.sports;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SportsViewModel_HiltModules {
  private SportsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SportsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(SportsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SportsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Returns the constant true on every call; the entry is identified by its class key.
      return true;
    }
  }
}
