/*
 * Bundles the operations endpoint's collaborators: role binding processing, the metadata
 * authorizer and the cluster registry service.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.*;

public record V1OperationsResource(RoleBindingProcessing roleBindingProcessing,
    SecurityMetadataAuthorizer metadataAuthorizer, ClusterRegistryService clusterRegistryService) {
}
