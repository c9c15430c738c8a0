/*
 * Audit-log settings as two untyped maps, destinations and routes, which
 * DynamicConfigAuditLogConfigStore parses from and stores as JSON.
 */
package io.confluent.auditlogapi.entities;

import java.util.Map;

public record AuditLogConfigSpec(Map<String, Object> destinations, Map<String, Object> routes) {
}
