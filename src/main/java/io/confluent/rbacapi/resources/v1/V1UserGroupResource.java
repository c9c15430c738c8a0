/*
 * GET /1.0/principals/{principal}/groups lists the groups the auth cache knows for a principal,
 * after a Describe check on the metadata service.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.security.auth.metadata.AuthCache;

import java.util.List;

import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.utils.SecurityUtils;

@Path("/1.0/principals/{principal}/groups")
@Produces("application/json")
public record V1UserGroupResource(AuthCache authCache, ClusterRegistryService clusterRegistryService,
    SecurityMetadataAuthorizer metadataAuthorizer) {
  @GET
  public List<String> groups(@PathParam("principal") String principal,
      @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Describe");
    // Each group is rendered with toString and the list is sorted, for example ["Group:dev",
    // "Group:ops"]. If the cache returns an empty set, the response is an empty list.
    return authCache.groups(SecurityUtils.parseKafkaPrincipal(principal)).stream()
        .map(Object::toString).sorted().toList();
  }
}
