/*
 * Holds the BindsModule map key as a string, which must equal the class's full name.
 */
package com.welrolin.tv.ui.screens.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType =null;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.settings.SettingsViewModel";
}
