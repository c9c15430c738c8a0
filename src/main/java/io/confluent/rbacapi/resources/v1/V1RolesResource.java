/*
 * GET /1.0/roles returns the loaded role definitions, each role name mapped to its resource types
 * and their allowed operations.
 */
package io.confluent.rbacapi.resources.v1;

import io.confluent.security.rbac.RbacRoles;

import java.util.*;

import javax.ws.rs.*;

@Path("/1.0/roles")
@Produces("application/json")
public record V1RolesResource(RbacRoles rbacRoles) {
  @GET
  public Map<String, Map<String, Set<String>>> roles() {
    return rbacRoles.roles();
  }
}
