/*
 * Serves two lookups under /1.0 with no metadata authorizer check. One returns the metadata
 * cluster id as plain text; the other returns the active node URLs for a protocol as a JSON list
 * of strings.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.security.auth.metadata.AuthStore;

import java.util.*;
import java.util.stream.Collectors;

import javax.ws.rs.*;

@Path("/1.0")
public record V1MetadataServiceResource(AuthStore authStore, String metadataClusterId) {
  @GET
  @Path("/metadataClusterId")
  @Produces("text/plain")
  public String metadataClusterId() {
    return metadataClusterId;
  }

  @GET
  @Path("/activenodes/{protocol}")
  @Produces("application/json")
  public List<String> activeNodes(@PathParam("protocol") String protocol) {
    // The protocol path segment goes to the store unchanged, for example /activenodes/https. Each
    // URL is rendered with toString.
    return authStore.activeNodeUrls(protocol).stream().map(Object::toString)
        .collect(Collectors.toList());
  }
}
