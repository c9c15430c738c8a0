/*
 * Holds the cluster registry endpoint's collaborators: the registry service and the metadata
 * authorizer.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.ClusterRegistryService;

public record V1ClusterRegistryResource(ClusterRegistryService clusterRegistryService,
    SecurityMetadataAuthorizer metadataAuthorizer) {
}
