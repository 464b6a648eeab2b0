package com.welrolin.tv.ui.screens.livetv;

/**
 * Holds the class name used as the lazy map key for {@link LiveTvViewModel}.
 */
public final class LiveTvViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal LiveTvViewModel's fully qualified name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.livetv.LiveTvViewModel";

  static LiveTvViewModel keepFieldType;
}
