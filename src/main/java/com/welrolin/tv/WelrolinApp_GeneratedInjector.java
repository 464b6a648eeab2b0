package com.welrolin.tv;

/**
 * SingletonC implements this, so WelrolinApp's fields are injected from the root component.
 */
public interface WelrolinApp_GeneratedInjector {
  void injectWelrolinApp(WelrolinApp welrolinApp);
}
