package com.welrolin.tv.ui.screens.movies;

/**
 * Refers to the lazy class key name for {@link
 * com.welrolin.tv.ui.screens.movies.MoviesViewModel}.
 */
public final class MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The typed field keeps the class referenced so it stays tied to the exact fully qualified name
   * below.
   */
  static MoviesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.movies.MoviesViewModel";
}
