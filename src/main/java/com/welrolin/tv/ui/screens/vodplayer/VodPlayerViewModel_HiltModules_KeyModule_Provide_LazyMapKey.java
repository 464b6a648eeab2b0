/*
 * Holds the same class name string, used as the key for the view model's key-set entry.
 */
package com.welrolin.tv.ui.screens.vodplayer;

public final class VodPlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.vodplayer.VodPlayerViewModel";

  static VodPlayerViewModel keepFieldType;
}
