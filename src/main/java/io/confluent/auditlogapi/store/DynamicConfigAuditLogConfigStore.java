/*
 * Keeps the audit-log spec as JSON under the dynamic config audit.log.config, and reuses
 * DynamicJsonConfig for parsing, validation and writes through the given configurator.
 */
package io.confluent.auditlogapi.store;

import com.fasterxml.jackson.core.type.TypeReference;
import io.confluent.auditlogapi.entities.AuditLogConfigSpec;
import io.confluent.mds.*;
import io.confluent.rbacapi.jackson.MdsObjectMapperProvider;
import io.confluent.rbacapi.services.ClusterRegistryService;

public class DynamicConfigAuditLogConfigStore extends DynamicJsonConfig<AuditLogConfigSpec> {
  public DynamicConfigAuditLogConfigStore(ClusterRegistryService clusterRegistryService,
      DynamicConfigurator dynamicConfigurator) {
    // The anonymous TypeReference subclass records AuditLogConfigSpec, so Jackson knows the target
    // type despite erasure.
    super("audit.log.config", new TypeReference<>() { },
        MdsObjectMapperProvider.getObjectMapper(), dynamicConfigurator);
  }
}
