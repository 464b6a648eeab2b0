/*
 * Supplies WelrolinApp's singleton component and injects the application from it.
 * ApplicationComponentManager calls the supplier only when the component is first requested, and
 * hiltInternalInject makes that request at the start of onCreate.
 */
package com.welrolin.tv;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class WelrolinApp extends, as Hilt writes it without its Gradle plugin. It builds the
 * singleton component on first use and injects WelrolinApp's fields before onCreate runs.
 */
public abstract class Hilt_WelrolinApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The component receives this application through its application context module.
      return DaggerWelrolinApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_WelrolinApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means WelrolinApp's fields are already set when its own
    // onCreate continues after calling super.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // Set first so any later call does nothing; the component must implement WelrolinApp's
      // injector interface or the cast throws.
      injected = true;
      ((WelrolinApp_GeneratedInjector) generatedComponent()).injectWelrolinApp(UnsafeCasts.<WelrolinApp>unsafeCast(this));
    }
  }
}
