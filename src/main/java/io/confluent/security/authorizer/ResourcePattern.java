package io.confluent.security.authorizer;

/** A resource by type and name; patternType LITERAL or PREFIXED, name "*" for all. */
public record ResourcePattern(String resourceType, String name, String patternType) {
  public boolean matches(String resourceType, String resourceName) {
    return this.resourceType.equals(resourceType) && (name.equals("*") || name.equals(resourceName)
        || "PREFIXED".equals(patternType) && resourceName.startsWith(name));
  }
}
