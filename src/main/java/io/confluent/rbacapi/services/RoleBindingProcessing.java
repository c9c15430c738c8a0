/*
 * Pairs an authorizer with the auth cache as one value.
 */
package io.confluent.rbacapi.services;

import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Authorizer;

public record RoleBindingProcessing(Authorizer authorizer, AuthCache authCache) {
}
