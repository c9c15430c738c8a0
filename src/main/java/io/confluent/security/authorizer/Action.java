/*
 * One request to check: an operation on a named resource of a given type, within a scope.
 */
package io.confluent.security.authorizer;

public record Action(Scope scope, String resourceType, String resourceName, String operation) {
}
