package io.confluent.rbacapi.resources.v1;

import io.confluent.oidc.services.OidcTokenService;

import java.util.Map;

import javax.ws.rs.*;

@Path("/1.0/oidc/device")
@Consumes("application/json")
@Produces("application/json")
public record V1OidcDeviceAuthResource(OidcTokenService oidcTokenService) {
  @POST
  @Path("/authenticate")
  public Map<String, Object> authenticate() {
    return oidcTokenService.startDeviceAuthorization();
  }

  @POST
  @Path("/check")
  public Map<String, Object> check(Map<String, String> request) {
    return oidcTokenService.checkDeviceAuthorization(request.get("device_key"));
  }
}
