// Stand-in for the outside REST framework: the unsecured paths and CORS settings.
package io.confluent.rest.auth;

import io.confluent.rest.RestConfig;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.util.security.Constraint;

public class AuthUtil {
  public static List<ConstraintMapping> createUnsecuredConstraints(RestConfig config) {
    return config.getList("authentication.skip.paths").stream().map(path -> {
      ConstraintMapping mapping = new ConstraintMapping();
      mapping.setConstraint(new Constraint());
      mapping.setMethod("*");
      mapping.setPathSpec(path);
      return mapping;
    }).collect(Collectors.toList());
  }

  public static boolean isCorsEnabled(RestConfig config) {
    return !config.getString("access.control.allow.origin").isEmpty();
  }
}
