/*
 * GET /1.0/features returns the map held by MdsFeatures itself, so any flag turned on through its
 * mark methods appears in the response.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.rbacapi.services.MdsFeatures;

import java.util.Map;

import javax.ws.rs.*;

@Path("/1.0/features")
@Produces("application/json")
public record V1FeaturesResource(MdsFeatures mdsFeatures) {
  @GET
  public Map<String, Boolean> features() {
    return mdsFeatures.features();
  }
}
