package com.welrolin.tv.ui.screens.series;

/**
 * Refers to the lazy class key name for {@link
 * com.welrolin.tv.ui.screens.series.SeriesDetailViewModel}.
 */
public final class SeriesDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The typed field keeps the class referenced so it stays tied to the exact fully qualified name
   * below.
   */
  static SeriesDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.series.SeriesDetailViewModel";
}
