/*
 * Takes a parsed config at construction and keeps no state from it.
 */
package io.confluent.common.security.metrics;

import org.apache.kafka.common.config.AbstractConfig;

public class MetricsContainer {
  public MetricsContainer(AbstractConfig config) {
  }
}
