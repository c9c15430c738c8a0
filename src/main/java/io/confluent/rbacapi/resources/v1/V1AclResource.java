package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.security.authorizer.Scope;

import java.util.*;
import java.util.concurrent.TimeUnit;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

import org.apache.kafka.common.acl.*;

@Path("/1.0/acls")
@Consumes("application/json")
@Produces("application/json")
public record V1AclResource(AuthStore authStore, SecurityMetadataAuthorizer metadataAuthorizer,
                            Long timeoutNanos) {
  public record CreateAclsRequest(@NotNull Scope scope, @NotNull List<AclBinding> aclBindings) {
  }

  public record SearchAclsRequest(@NotNull Scope scope, @NotNull AclBindingFilter aclBindingFilter) {
  }

  @POST
  public void create(@NotNull @Valid CreateAclsRequest request, @Context SecurityContext context)
      throws Exception {
    metadataAuthorizer.authorize(context, "Alter");
    authStore.createAcls(request.scope(), request.aclBindings()).toCompletableFuture()
        .get(timeoutNanos, TimeUnit.NANOSECONDS);
  }

  @POST
  @Path("/search")
  public Collection<AclBinding> search(@NotNull @Valid SearchAclsRequest request,
                                       @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Describe");
    return authStore.authCache().aclBindings(request.scope(), request.aclBindingFilter());
  }
}
