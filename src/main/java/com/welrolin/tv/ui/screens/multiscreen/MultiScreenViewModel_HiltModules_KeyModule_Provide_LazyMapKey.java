package com.welrolin.tv.ui.screens.multiscreen;

/**
 * Holds the class name used as the lazy map key for {@link MultiScreenViewModel}.
 */
public final class MultiScreenViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal MultiScreenViewModel's fully qualified name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.multiscreen.MultiScreenViewModel";

  static MultiScreenViewModel keepFieldType;
}
