/*
 * POST /1.0/lookup/principals/{principal}/roleNames lists the role names a principal holds within
 * a scope sent in the body. After a Describe check, the scope is resolved through the cluster
 * registry. The cached role bindings for that scope are then filtered down to the principal.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.rbacapi.validation.common.ValidOptionalResourceType;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.utils.SecurityUtils;

@Path("/1.0/lookup/principals/{principal}/roleNames")
@Consumes("application/json")
@Produces("application/json")
public record V1LookupResource(AuthCache authCache, SecurityMetadataAuthorizer metadataAuthorizer,
    ClusterRegistryService clusterRegistryService) {
  @POST
  public List<String> roleNames(@PathParam("principal") String principal,
      @QueryParam("resourceType") @ValidOptionalResourceType String resourceType,
      @NotNull Scope scope, @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Describe");
    // The path value must be in "Type:name" form, for example User:alice.
    var user = SecurityUtils.parseKafkaPrincipal(principal);
    // Keeps only bindings whose principal equals the parsed one, so a user's group memberships are
    // not expanded. With a resourceType, a binding must name at least one resource of that type,
    // which also drops bindings with no resources. For example, ResourceOwner on Topic,
    // DeveloperRead on Group and DeveloperRead on Topic, filtered with resourceType=Topic, give
    // [DeveloperRead, ResourceOwner] after the duplicates are removed and the list is sorted.
    return authCache.roleBindings(clusterRegistryService.resolve(scope)).stream()
        .filter(b -> b.principal().equals(user) && (resourceType == null
            || b.resources().stream().anyMatch(r -> r.resourceType().equals(resourceType))))
        .map(RoleBinding::role).distinct().sorted().collect(Collectors.toList());
  }
}
