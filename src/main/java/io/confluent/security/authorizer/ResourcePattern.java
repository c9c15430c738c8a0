/*
 * Matches a resource type and name. The name "*" matches any name, PREFIXED matches by prefix, and
 * otherwise the names must be equal. For example, PREFIXED "orders" matches topic "orders-eu".
 */
package io.confluent.security.authorizer;

public record ResourcePattern(String resourceType, String name, String patternType) {
  public boolean matches(String resourceType, String resourceName) {
    return this.resourceType.equals(resourceType) && (name.equals("*") || name.equals(resourceName)
        || "PREFIXED".equals(patternType) && resourceName.startsWith(name));
  }
}
