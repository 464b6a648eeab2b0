package com.welrolin.tv.ui;

/**
 * Holds the class name used as the lazy map key for {@link MainViewModel}.
 */
public final class MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal MainViewModel's fully qualified name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "com.welrolin.tv.ui.MainViewModel";

  static MainViewModel keepFieldType;
}
