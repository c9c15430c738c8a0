/*
 * Basic authentication that drops the credential requirement for a fixed set of feature, login,
 * callback and device endpoints.
 */
package io.confluent.rbacapi.app;

import java.util.List;

import javax.servlet.*;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Authentication;

public class MdsBasicAuthenticator extends BasicAuthenticator {
  public static final List<String> MDS_NO_AUTH_ENDPOINTS = List.of("/1.0/features",
      "/1.0/oidc/login", "/1.0/oidc/callback", "/1.0/oidc/device/authenticate",
      "/1.0/oidc/device/check");

  @Override
  public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory)
      throws ServerAuthException {
    // Matching is exact on path info, so a trailing slash or an extra segment keeps the call
    // mandatory; a request that is already non-mandatory stays that way.
    return super.validateRequest(req, res,
        mandatory && !MDS_NO_AUTH_ENDPOINTS.contains(((HttpServletRequest) req).getPathInfo()));
  }
}
