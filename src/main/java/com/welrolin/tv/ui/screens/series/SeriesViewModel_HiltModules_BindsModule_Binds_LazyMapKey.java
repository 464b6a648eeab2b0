package com.welrolin.tv.ui.screens.series;

/**
 * Refers to the lazy class key name for {@link
 * com.welrolin.tv.ui.screens.series.SeriesViewModel}.
 */
public final class SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The typed field keeps the class referenced so it stays tied to the exact fully qualified name
   * below.
   */
  static SeriesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.series.SeriesViewModel";
}
