package io.confluent.rbacapi.resources.v1;

import static io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer.caller;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.rbacapi.utils.ClusterType;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.ws.rs.*;
import javax.ws.rs.core.*;

@Path("/1.0/registry/clusters")
@Consumes("application/json")
@Produces("application/json")
public record V1ClusterRegistryResource(ClusterRegistryService clusterRegistryService,
                                        SecurityMetadataAuthorizer metadataAuthorizer) {
  @GET
  public List<ClusterInfo> clusters(@QueryParam("clusterType") ClusterType clusterType,
                                    @Context SecurityContext context) {
    return clusterRegistryService.getClusters(caller(context), clusterType);
  }

  @GET
  @Path("/{clusterName}")
  public ClusterInfo cluster(@PathParam("clusterName") String name,
                             @Context SecurityContext context) {
    return clusterRegistryService.getCluster(caller(context), name);
  }

  @POST
  public void addClusters(@NotNull List<ClusterInfo> clusters, @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Alter");
    clusterRegistryService.addClusters(clusters);
  }

  @DELETE
  @Path("/{clusterName}")
  public void deleteCluster(@PathParam("clusterName") String name,
                            @Context SecurityContext context) {
    metadataAuthorizer.authorize(context, "Alter");
    clusterRegistryService.deleteCluster(name);
  }
}
