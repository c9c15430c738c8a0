// Stand-in for the Kafka cluster behind the admin client: dynamic configs and topics in memory.
package org.apache.kafka.clients.admin;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.*;
import org.apache.kafka.common.internals.KafkaFutureImpl;

public class MemoryConfluentAdmin implements ConfluentAdmin {
  private final Map<ConfigResource, Map<String, String>> configs = new ConcurrentHashMap<>();

  @Override
  public DescribeConfigsResult describeConfigs(Collection<ConfigResource> resources) {
    Map<ConfigResource, KafkaFuture<Config>> result = new HashMap<>();
    resources.forEach(r -> result.put(r, apply(r, c -> new Config(c.entrySet().stream()
        .map(e -> new ConfigEntry(e.getKey(), e.getValue())).collect(Collectors.toList())))));
    return new DescribeConfigsResult(result);
  }

  @Override
  public AlterConfigsResult incrementalAlterConfigs(
      Map<ConfigResource, Collection<AlterConfigOp>> alterations) {
    Map<ConfigResource, KafkaFuture<Void>> result = new HashMap<>();
    alterations.forEach((r, ops) -> result.put(r, apply(r, c -> {
      ops.forEach(op -> {
        if (op.opType() == AlterConfigOp.OpType.DELETE) {
          c.remove(op.configEntry().name());
        } else {
          c.put(op.configEntry().name(), op.configEntry().value());
        }
      });
      return null;
    })));
    return new AlterConfigsResult(result);
  }

  @Override
  public CreateTopicsResult createTopics(Collection<NewTopic> newTopics) {
    Map<String, KafkaFuture<CreateTopicsResult.TopicMetadataAndConfig>> result = new HashMap<>();
    for (NewTopic topic : newTopics) {
      KafkaFutureImpl<CreateTopicsResult.TopicMetadataAndConfig> future = new KafkaFutureImpl<>();
      if (configs.putIfAbsent(new ConfigResource(ConfigResource.Type.TOPIC, topic.name()),
          new ConcurrentHashMap<>(topic.configs() == null ? Map.of() : topic.configs())) != null) {
        future.completeExceptionally(new TopicExistsException(topic.name()));
      } else {
        future.complete(null);
      }
      result.put(topic.name(), future);
    }
    return new CreateTopicsResult(result);
  }

  // Topics exist once created; the configs of brokers and of the cluster always exist.
  private <T> KafkaFuture<T> apply(ConfigResource resource,
                                   java.util.function.Function<Map<String, String>, T> action) {
    Map<String, String> config = resource.type() == ConfigResource.Type.TOPIC ? configs.get(resource)
        : configs.computeIfAbsent(resource, r -> new ConcurrentHashMap<>());
    KafkaFutureImpl<T> future = new KafkaFutureImpl<>();
    if (config == null) {
      future.completeExceptionally(new UnknownTopicOrPartitionException(resource.name()));
    } else {
      future.complete(action.apply(config));
    }
    return future;
  }
}
