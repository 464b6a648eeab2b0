package com.welrolin.tv.ui.screens.home;

/**
 * Holds the class name used as the lazy map key for {@link HomeViewModel}.
 */
public final class HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal HomeViewModel's fully qualified name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
