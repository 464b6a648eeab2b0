/*
 * Registers AddProfileViewModel with Hilt's view model lookup through two Dagger modules, both
 * keyed by the class name. BindsModule puts the instance binding into the HiltViewModelMap
 * multibinding. KeyModule adds an entry under the same key to the key set.
 */
package com.welrolin.tv.ui.screens.onboarding;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AddProfileViewModel_HiltModules {
  private AddProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AddProfileViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(AddProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AddProfileViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value carries no data; only the presence of the key in the key-set map matters.
      return true;
    }
  }
}
