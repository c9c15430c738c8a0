package io.confluent.auditlogapi.authorizer;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.security.authorizer.*;

import java.util.*;
import java.util.function.Supplier;
import java.util.stream.*;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.core.SecurityContext;

public class AuditLogConfigAuthorizer {
  private final Authorizer authorizer;
  private final String metadataClusterId;
  private final Supplier<Set<String>> kafkaClusterIds;

  public AuditLogConfigAuthorizer(Authorizer authorizer, String metadataClusterId,
                                  Supplier<Set<String>> kafkaClusterIds) {
    this.authorizer = authorizer;
    this.metadataClusterId = metadataClusterId;
    this.kafkaClusterIds = kafkaClusterIds;
  }

  public void authorize(SecurityContext context) {
    List<Action> actions = Stream.concat(Stream.of(metadataClusterId),
            kafkaClusterIds.get().stream()).distinct()
        .map(id -> new Action(Scope.kafkaClusterScope(id), "Cluster", "kafka-cluster",
            "AuditAdmin")).collect(Collectors.toList());
    if (authorizer.authorize(SecurityMetadataAuthorizer.caller(context), actions).stream()
        .anyMatch(r -> r != AuthorizeResult.ALLOWED)) {
      throw new ForbiddenException("The audit-log config needs AuditAdmin on every cluster");
    }
  }
}
