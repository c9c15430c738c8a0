/*
 * Static factories for Jetty security handlers, authenticators and login services, each taking a
 * handler config and often a metrics container. Every factory delegates to unbuilt, so each call
 * throws UnsupportedOperationException and none returns null.
 */
package io.confluent.common.security.util;

import io.confluent.common.security.jetty.JwtLoginService;
import io.confluent.common.security.jetty.initializer.AuthenticationHandler.SecurityHandlerConfig;
import io.confluent.common.security.metrics.MetricsContainer;

import java.util.List;

import org.eclipse.jetty.security.*;

/** Not built yet: AuthenticationHandler cannot protect a server until these are. */
public class AuthUtils {
  public static ConstraintSecurityHandler getOAuthSecurityHandler(SecurityHandlerConfig config) {
    return unbuilt();
  }

  public static Authenticator createCompositeAuthenticator(SecurityHandlerConfig config) {
    return unbuilt();
  }

  public static LoginService createX509LoginService(SecurityHandlerConfig config,
      MetricsContainer metrics) {
    return unbuilt();
  }

  public static JwtLoginService getConfluentJwtLoginService(String realm, String issuer,
      String publicKeyPath, MetricsContainer metrics) {
    return unbuilt();
  }

  public static JwtLoginService getIdpJwtLoginService(String realm, String issuer,
      List<String> audience, String subClaimName, String groupsClaimName,
      SecurityHandlerConfig config, MetricsContainer metrics) {
    return unbuilt();
  }

  public static LoginService getMdsBasicLoginService(SecurityHandlerConfig config,
      MetricsContainer metrics) {
    return unbuilt();
  }

  /**
   * The type parameter lets one throwing helper satisfy every factory's return type without casts;
   * the helper never returns normally.
   */
  private static <T> T unbuilt() {
    throw new UnsupportedOperationException("AuthUtils is not built yet");
  }
}
