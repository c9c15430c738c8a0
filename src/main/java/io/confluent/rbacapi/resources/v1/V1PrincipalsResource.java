/*
 * Adds and removes role bindings for one principal under
 * /1.0/principals/{principal}/roles/{roleName}. Cluster-level bindings use POST and DELETE, and
 * resource-level bindings use POST on /bindings. Each request builds a RoleBinding through
 * binding, which first demands Alter on the metadata service and then resolves named clusters. The
 * store's asynchronous write is then awaited for at most timeoutNanos.
 */
package io.confluent.rbacapi.resources.v1;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.entities.ResourceBindingsRequest;
import io.confluent.rbacapi.errormappers.DeletedNonexistentResourceException;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.rbacapi.validation.common.ValidRole;
import io.confluent.rbacapi.validation.v1.V1ValidRoleResourceType;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.security.authorizer.*;
import io.confluent.security.rbac.RoleBinding;

import java.util.List;
import java.util.concurrent.*;

import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.utils.SecurityUtils;

@Path("/1.0/principals/{principal}/roles/{roleName}")
@Consumes("application/json")
public record V1PrincipalsResource(AuthStore authStore, SecurityMetadataAuthorizer metadataAuthorizer,
    Long timeoutNanos, ClusterRegistryService clusterRegistryService, ObjectMapper objectMapper) {
  @POST
  public void addClusterRoleBinding(@PathParam("principal") String principal,
      @PathParam("roleName") @ValidRole String roleName, @NotNull Scope scope,
      @Context SecurityContext context) throws Exception {
    // List.of() gives the binding no resource patterns, which is how this class expresses a
    // cluster-level binding.
    await(authStore.addRoleBinding(binding(context, principal, roleName, scope, List.of())));
  }

  @DELETE
  public void removeClusterRoleBinding(@PathParam("principal") String principal,
      @PathParam("roleName") @ValidRole String roleName, @NotNull Scope scope,
      @Context SecurityContext context) throws Exception {
    // A false result from the store becomes DeletedNonexistentResourceException, which its mapper
    // answers with 404, for example "User:alice has no such DeveloperRead".
    if (!await(authStore.removeRoleBinding(
        binding(context, principal, roleName, scope, List.of())))) {
      throw new DeletedNonexistentResourceException(principal + " has no such " + roleName);
    }
  }

  @POST
  @Path("/bindings")
  @V1ValidRoleResourceType
  public void addResourceRoleBindings(@PathParam("principal") String principal,
      @PathParam("roleName") @ValidRole String roleName, @NotNull ResourceBindingsRequest request,
      @Context SecurityContext context) throws Exception {
    // The scope and the resource patterns both come from the request body, and the patterns are
    // stored as given.
    await(authStore.addRoleBinding(binding(context, principal, roleName, request.scope(),
        request.resourcePatterns())));
  }

  private RoleBinding binding(SecurityContext context, String principal, String role, Scope scope,
      List<ResourcePattern> resources) {
    // Authorization comes first, before the principal is parsed or the scope is resolved, so every
    // write path checks Alter. An unregistered cluster name then fails inside resolve.
    metadataAuthorizer.authorize(context, "Alter");
    return new RoleBinding(SecurityUtils.parseKafkaPrincipal(principal), role,
        clusterRegistryService.resolve(scope), resources);
  }

  private <T> T await(CompletionStage<T> write) throws Exception {
    // Blocks the request thread. A store that does not finish in time raises TimeoutException,
    // which TimeoutExceptionMapper maps to 504. A failed write raises ExecutionException, which
    // KafkaExecutionExceptionMapper unwraps.
    return write.toCompletableFuture().get(timeoutNanos, TimeUnit.NANOSECONDS);
  }
}
