package com.welrolin.tv.ui.screens.onboarding;

/**
 * Refers to the lazy class key name for {@link
 * com.welrolin.tv.ui.screens.onboarding.AddProfileViewModel}.
 */
public final class AddProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * The typed field keeps the class referenced so it stays tied to the name string below, which
   * must be its exact fully qualified name.
   */
  static AddProfileViewModel keepFieldType;

  public static String lazyClassKeyName = "com.welrolin.tv.ui.screens.onboarding.AddProfileViewModel";
}
