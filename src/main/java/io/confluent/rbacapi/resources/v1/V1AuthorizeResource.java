/*
 * PUT /1.0/authorize checks a list of actions for a principal named in the request body. The
 * caller must first pass a Describe check against the metadata service. The request's actions are
 * then converted into authorizer Actions and evaluated together in a single call.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.validation.common.*;
import io.confluent.security.authorizer.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.utils.SecurityUtils;

@Path("/1.0/authorize")
@Consumes("application/json")
@Produces("application/json")
public record V1AuthorizeResource(Authorizer authorizer, SecurityMetadataAuthorizer metadataAuthorizer) {
  /**
   * One action to check. The resourceType and operation must be names found in the loaded RBAC
   * roles, or validation rejects the whole request with the constraint's message.
   */
  public record AuthorizeAction(@NotNull Scope scope, @ValidResourceType String resourceType,
      @NotNull String resourceName, @ValidOperation String operation) {
  }

  public record AuthorizeRequest(@NotNull String userPrincipal,
      @NotNull @Valid List<AuthorizeAction> actions) {
  }

  @PUT
  public List<AuthorizeResult> authorize(@NotNull @Valid AuthorizeRequest request,
      @Context SecurityContext context) {
    // Runs before the principal is parsed, so an unauthorized caller is refused before any of its
    // input is used.
    metadataAuthorizer.authorize(context, "Describe");
    // parseKafkaPrincipal expects the "Type:name" form, for example "User:alice". The authorizer's
    // list is returned as the response body.
    return authorizer.authorize(SecurityUtils.parseKafkaPrincipal(request.userPrincipal()),
        request.actions().stream().map(a -> new Action(a.scope(), a.resourceType(),
            a.resourceName(), a.operation())).collect(Collectors.toList()));
  }
}
