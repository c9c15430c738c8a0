/*
 * Gives Jersey's bean validation a default ValidationConfig, created anew on each lookup and the
 * same for every type asked about.
 */
package io.confluent.rbacapi.validation.v1;

import javax.ws.rs.ext.ContextResolver;

import org.glassfish.jersey.server.validation.ValidationConfig;

public class MDSValidationConfigurationContextResolver implements ContextResolver<ValidationConfig> {
  @Override
  public ValidationConfig getContext(Class<?> type) {
    return new ValidationConfig();
  }
}
