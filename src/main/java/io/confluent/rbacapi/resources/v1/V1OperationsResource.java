package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.*;
import io.confluent.rbacapi.validation.common.ValidResourceType;
import io.confluent.security.authorizer.Scope;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.utils.SecurityUtils;

@Path("/1.0/operations/principals/{principal}/resources/{resourceType}/{resourceName}")
@Consumes("application/json")
@Produces("application/json")
public record V1OperationsResource(RoleBindingProcessing roleBindingProcessing,
    SecurityMetadataAuthorizer metadataAuthorizer, ClusterRegistryService clusterRegistryService) {
  @POST
  public List<String> operations(@PathParam("principal") String principal,
      @PathParam("resourceType") @ValidResourceType String resourceType,
      @PathParam("resourceName") String resourceName, @NotNull Scope scope,
      @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Describe");
    return roleBindingProcessing.operations(SecurityUtils.parseKafkaPrincipal(principal),
        clusterRegistryService.resolve(scope), resourceType, resourceName);
  }
}
