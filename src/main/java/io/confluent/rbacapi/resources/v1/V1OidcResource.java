package io.confluent.rbacapi.resources.v1;

import io.confluent.oidc.services.OidcTokenService;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.*;
import javax.ws.rs.core.*;

@Path("/1.0/oidc")
@Produces("application/json")
public record V1OidcResource(OidcTokenService oidcTokenService) {
  @GET
  @Path("/login")
  public Response login(@Context UriInfo uriInfo) {
    return Response.status(Response.Status.FOUND)
        .location(oidcTokenService.loginRedirect(callbackUri(uriInfo))).build();
  }

  @GET
  @Path("/callback")
  public Map<String, Object> callback(@QueryParam("code") String code,
      @QueryParam("state") String state, @Context UriInfo uriInfo) {
    return oidcTokenService.callback(code, state, callbackUri(uriInfo));
  }

  private static URI callbackUri(UriInfo uriInfo) {
    return uriInfo.getBaseUriBuilder().path("1.0/oidc/callback").build();
  }
}
