// Stand-in for the Kafka cluster behind the admin client: configs in memory, set and described.
package org.apache.kafka.clients.admin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.config.ConfigResource;

public class MemoryConfluentAdmin implements ConfluentAdmin {
  private final Map<ConfigResource, Map<String, String>> configs = new ConcurrentHashMap<>();

  private Map<String, String> config(ConfigResource resource) {
    return configs.computeIfAbsent(resource, r -> new ConcurrentHashMap<>());
  }

  @Override
  public DescribeConfigsResult describeConfigs(Collection<ConfigResource> resources) {
    return new DescribeConfigsResult(resources.stream().collect(Collectors.toMap(r -> r,
        r -> KafkaFuture.completedFuture(new Config(config(r).entrySet().stream()
            .map(e -> new ConfigEntry(e.getKey(), e.getValue())).collect(Collectors.toList()))))));
  }

  @Override
  public AlterConfigsResult incrementalAlterConfigs(
      Map<ConfigResource, Collection<AlterConfigOp>> alterations) {
    // Every op is stored as a set, whatever its type; Kafka instead removes the entry on DELETE
    // and edits list values on APPEND and SUBTRACT.
    alterations.forEach((resource, ops) -> ops.forEach(op ->
        config(resource).put(op.configEntry().name(), op.configEntry().value())));
    return new AlterConfigsResult(alterations.keySet().stream().collect(Collectors.toMap(r -> r,
        r -> KafkaFuture.<Void>completedFuture(null))));
  }
}
