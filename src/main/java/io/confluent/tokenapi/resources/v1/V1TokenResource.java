/*
 * GET endpoint that issues a token to the caller the container authenticated; when there is no
 * user principal, the service receives null and refuses.
 */
package io.confluent.tokenapi.resources.v1;

import io.confluent.tokenapi.services.TokenService;

import java.util.Map;

import javax.ws.rs.*;
import javax.ws.rs.core.*;

@Path("/1.0/authenticate")
@Produces("application/json")
public record V1TokenResource(TokenService tokenService) {
  @GET
  public Map<String, Object> authenticate(@Context SecurityContext context) {
    var user = context.getUserPrincipal();
    return tokenService.issueToken(user == null ? null : user.getName());
  }
}
