// Stand-in for the outside admin client: the calls this project makes, as Kafka's Admin has them.
package org.apache.kafka.clients.admin;

import java.util.*;

import org.apache.kafka.common.config.ConfigResource;

public interface ConfluentAdmin {
  DescribeConfigsResult describeConfigs(Collection<ConfigResource> resources);

  AlterConfigsResult incrementalAlterConfigs(Map<ConfigResource, Collection<AlterConfigOp>> configs);
}
