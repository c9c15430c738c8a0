/*
 * Reads and writes single dynamic config entries on one fixed broker config resource through the
 * admin client, blocking on each future. Failures surface as ExecutionException, and a name absent
 * from the description reads as null.
 */
package io.confluent.mds;

import java.util.*;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.admin.*;
import org.apache.kafka.common.config.ConfigResource;

public class DefaultDynamicConfigurator implements DynamicConfigurator {
  private static final ConfigResource CLUSTER = new ConfigResource(ConfigResource.Type.BROKER, "");
  private final ConfluentAdmin admin;

  public DefaultDynamicConfigurator(ConfluentAdmin admin) {
    this.admin = admin;
  }

  @Override
  public String get(String name) throws ExecutionException, InterruptedException {
    ConfigEntry entry = admin.describeConfigs(List.of(CLUSTER)).all().get().get(CLUSTER).get(name);
    return entry == null ? null : entry.value();
  }

  @Override
  public void set(String name, String value) throws ExecutionException, InterruptedException {
    // An incremental SET changes only this entry and leaves the resource's other configs
    // untouched.
    admin.incrementalAlterConfigs(Map.of(CLUSTER, List.of(new AlterConfigOp(
        new ConfigEntry(name, value), AlterConfigOp.OpType.SET)))).all().get();
  }

  @Override
  public void close() {
  }
}
