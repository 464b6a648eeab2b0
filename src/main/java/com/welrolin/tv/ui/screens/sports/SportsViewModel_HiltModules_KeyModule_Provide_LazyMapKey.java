/*
 * Holds the KeyModule map key as a string, which must equal the class's full name.
 */
package com.welrolin.tv.ui.screens.sports;

public final class SportsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SportsViewModel keepFieldType =null;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.sports.SportsViewModel";
}
