/*
 * Names and values are strings; get and set may block and report failures as ExecutionException or
 * InterruptedException.
 */
package io.confluent.mds;

import java.io.Closeable;
import java.util.concurrent.ExecutionException;

public interface DynamicConfigurator extends Closeable {
  String get(String name) throws ExecutionException, InterruptedException;

  void set(String name, String value) throws ExecutionException, InterruptedException;
}
