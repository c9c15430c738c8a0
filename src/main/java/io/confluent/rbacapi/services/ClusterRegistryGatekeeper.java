/*
 * Holds an authorizer, the auth cache and the metadata cluster id together as one value.
 */
package io.confluent.rbacapi.services;

import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Authorizer;

public record ClusterRegistryGatekeeper(Authorizer authorizer, AuthCache authCache,
    String metadataClusterId) {
}
