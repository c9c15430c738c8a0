/*
 * Checks whether the caller may perform an operation on security metadata within the metadata
 * cluster scope, and turns any result other than ALLOWED into a 403 ForbiddenException.
 */
package io.confluent.rbacapi.authorizer;

import io.confluent.security.authorizer.*;

import java.util.List;

import javax.ws.rs.ForbiddenException;
import javax.ws.rs.core.SecurityContext;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class SecurityMetadataAuthorizer {
  private final Authorizer authorizer;
  private final Scope metadataClusterScope;

  public SecurityMetadataAuthorizer(Authorizer authorizer, Scope metadataClusterScope) {
    this.authorizer = authorizer;
    this.metadataClusterScope = metadataClusterScope;
  }

  public static KafkaPrincipal caller(SecurityContext context) {
    // With no authenticated principal the caller is the anonymous principal; otherwise the name
    // becomes a User principal, so "ops" gives User:ops.
    return context.getUserPrincipal() == null ? KafkaPrincipal.ANONYMOUS
        : new KafkaPrincipal(KafkaPrincipal.USER_TYPE, context.getUserPrincipal().getName());
  }

  public void authorize(SecurityContext context, String operation) {
    KafkaPrincipal caller = caller(context);
    // Only one action is submitted, so the first entry of the result list is its answer.
    if (authorizer.authorize(caller, List.of(new Action(metadataClusterScope, "SecurityMetadata",
        "security-metadata", operation))).get(0) != AuthorizeResult.ALLOWED) {
      throw new ForbiddenException(caller + " may not " + operation + " security metadata");
    }
  }
}
