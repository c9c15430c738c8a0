/*
 * GET /openapi.yaml streams the openapi.yaml classpath resource as the response body, with type
 * application/yaml.
 */
package io.confluent.rbacapi.swagger;

import java.io.InputStream;

import javax.ws.rs.*;

@Path("/openapi.yaml")
public class SwaggerFilesResource {
  @GET
  @Produces("application/yaml")
  public InputStream openApi() {
    return SwaggerFilesResource.class.getResourceAsStream("/openapi.yaml");
  }
}
