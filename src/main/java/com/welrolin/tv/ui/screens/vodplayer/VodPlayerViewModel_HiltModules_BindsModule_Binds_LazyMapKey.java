/*
 * Holds the class name string used as the lazy map key for the ViewModel binding.
 */
package com.welrolin.tv.ui.screens.vodplayer;

public final class VodPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.vodplayer.VodPlayerViewModel";

  static VodPlayerViewModel keepFieldType;
}
