/*
 * Groups the audit log config endpoint's collaborators: its authorizer, the dynamic config store,
 * a credential extractor, a String-to-Long topicRetention function, a retention update callback,
 * and a timeout in nanoseconds.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.auditlogapi.authorizer.AuditLogConfigAuthorizer;
import io.confluent.auditlogapi.credentials.CredentialExtractor;
import io.confluent.auditlogapi.store.*;

import java.util.function.Function;

public record V1AuditLogConfigResource(AuditLogConfigAuthorizer authorizer,
    DynamicConfigAuditLogConfigStore store, CredentialExtractor credentialExtractor,
    Function<String, Long> topicRetention, TopicRetentionUpdateCallback retentionUpdateCallback,
    Long timeoutNanos) {
}
