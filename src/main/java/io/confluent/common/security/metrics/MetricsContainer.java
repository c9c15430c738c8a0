package io.confluent.common.security.metrics;

import java.util.List;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.metrics.*;
import org.apache.kafka.common.metrics.stats.CumulativeCount;
import org.apache.kafka.common.utils.Time;

public class MetricsContainer {
  private final Metrics metrics;

  public MetricsContainer(AbstractConfig config) {
    JmxReporter reporter = new JmxReporter();
    reporter.configure(config.originals());
    metrics = new Metrics(new MetricConfig(), List.of(reporter), Time.SYSTEM,
        new KafkaMetricsContext("rest-auth"));
  }

  public static boolean record(MetricsContainer container, String mechanism, boolean success) {
    if (container != null) {
      String name = mechanism + (success ? "-authentication-success" : "-authentication-failure");
      Sensor sensor = container.metrics.getSensor(name);
      if (sensor == null) {
        sensor = container.metrics.sensor(name);
        sensor.add(container.metrics.metricName(name + "-total", "auth-metrics"),
            new CumulativeCount());
      }
      sensor.record();
    }
    return success;
  }
}
