/*
 * Supplies the OkHttpClient from AppModule's provideRecordingOkHttp, which takes no inputs, so the
 * factory holds no state and create() returns one shared factory.
 */
package com.welrolin.tv.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideRecordingOkHttpFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    // Each get() calls the module method again, so any reuse of one client is up to the module or
    // a scoping wrapper.
    return provideRecordingOkHttp();
  }

  public static AppModule_ProvideRecordingOkHttpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideRecordingOkHttp() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecordingOkHttp());
  }

  /**
   * This holder creates the shared factory only when create() first touches it, through the JVM's
   * lazy class initialisation.
   */
  private static final class InstanceHolder {
    static final AppModule_ProvideRecordingOkHttpFactory INSTANCE = new AppModule_ProvideRecordingOkHttpFactory();
  }
}
