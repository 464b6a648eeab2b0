package com.welrolin.tv.ui.screens.movies;

/**
 * Refers to the lazy class key name for {@link
 * com.welrolin.tv.ui.screens.movies.MovieDetailViewModel}.
 */
public final class MovieDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The typed field keeps the class referenced so it stays tied to the exact fully qualified name
   * below.
   */
  static MovieDetailViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.movies.MovieDetailViewModel";
}
