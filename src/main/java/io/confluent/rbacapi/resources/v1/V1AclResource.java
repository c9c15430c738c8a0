/*
 * Holds the ACL endpoint's collaborators: the auth store, the metadata authorizer and a timeout in
 * nanoseconds.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.security.auth.metadata.AuthStore;

public record V1AclResource(AuthStore authStore, SecurityMetadataAuthorizer metadataAuthorizer,
    Long timeoutNanos) {
}
