/*
 * Bundles an authorizer with the metadata cluster id and a supplier, so the set of Kafka cluster
 * ids is fetched on each call rather than fixed at construction.
 */
package io.confluent.auditlogapi.authorizer;

import io.confluent.security.authorizer.Authorizer;

import java.util.Set;
import java.util.function.Supplier;

public record AuditLogConfigAuthorizer(Authorizer authorizer, String metadataClusterId,
    Supplier<Set<String>> kafkaClusterIds) {
}
