/*
 * Pairs the two-issuer token service with a fallback: through the parent, a null user name tries
 * the tokens and any other name tries the fallback.
 */
package io.confluent.common.security.jetty;

import org.eclipse.jetty.security.LoginService;

public class MultiJwtWithFallbackLoginService extends JwtWithFallbackLoginService {
  public MultiJwtWithFallbackLoginService(MultiJwtLoginService jwtLoginService,
                                          LoginService fallback) {
    super(jwtLoginService, fallback);
  }
}
