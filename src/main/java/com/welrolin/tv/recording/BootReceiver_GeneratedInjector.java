/*
 * Declares the method a component implements to fill in a BootReceiver's injected fields.
 */
package com.welrolin.tv.recording;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
