// Stand-in for the Kafka cluster behind the admin client: configs and topics in memory.
package org.apache.kafka.clients.admin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.*;
import org.apache.kafka.common.internals.KafkaFutureImpl;

public class MemoryConfluentAdmin implements ConfluentAdmin {
  private final Map<ConfigResource, Map<String, String>> configs = new ConcurrentHashMap<>();

  @Override
  public DescribeConfigsResult describeConfigs(Collection<ConfigResource> resources) {
    return new DescribeConfigsResult(resources.stream().collect(Collectors.toMap(r -> r,
        r -> apply(r, c -> new Config(c.entrySet().stream()
            .map(e -> new ConfigEntry(e.getKey(), e.getValue())).collect(Collectors.toList()))))));
  }

  @Override
  public AlterConfigsResult incrementalAlterConfigs(
      Map<ConfigResource, Collection<AlterConfigOp>> alterations) {
    return new AlterConfigsResult(alterations.entrySet().stream().collect(Collectors.toMap(
        Map.Entry::getKey, a -> apply(a.getKey(), c -> {
          a.getValue().forEach(op -> {
            if (op.opType() == AlterConfigOp.OpType.DELETE) {
              c.remove(op.configEntry().name());
            } else {
              c.put(op.configEntry().name(), op.configEntry().value());
            }
          });
          return null;
        }))));
  }

  @Override
  public CreateTopicsResult createTopics(Collection<NewTopic> newTopics) {
    return new CreateTopicsResult(newTopics.stream().collect(Collectors.toMap(NewTopic::name, t ->
        result(configs.putIfAbsent(new ConfigResource(ConfigResource.Type.TOPIC, t.name()),
            new ConcurrentHashMap<>(Objects.requireNonNullElse(t.configs(), Map.of()))) == null
            ? null : new TopicExistsException(t.name()), null))));
  }

  // Topics exist once created; broker and cluster configs always exist.
  private <T> KafkaFuture<T> apply(ConfigResource resource, Function<Map<String, String>, T> f) {
    var config = resource.type() == ConfigResource.Type.TOPIC ? configs.get(resource)
        : configs.computeIfAbsent(resource, r -> new ConcurrentHashMap<>());
    return config == null ? result(new UnknownTopicOrPartitionException(resource.name()), null)
        : result(null, f.apply(config));
  }

  private static <T> KafkaFuture<T> result(Exception error, T value) {
    var future = new KafkaFutureImpl<T>();
    if (error != null) {
      future.completeExceptionally(error);
    } else {
      future.complete(value);
    }
    return future;
  }
}
