package com.welrolin.tv.ui.screens.favorites;

/**
 * Holds the class name used as the lazy map key for {@link FavoritesViewModel}.
 */
public final class FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal FavoritesViewModel's fully qualified name, or lookups by this key miss.
   */
  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.favorites.FavoritesViewModel";

  static FavoritesViewModel keepFieldType;
}
