package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.security.auth.metadata.AuthCache;

public record V1UserGroupResource(AuthCache authCache, ClusterRegistryService clusterRegistryService,
    SecurityMetadataAuthorizer metadataAuthorizer) {
}
