package io.confluent.common.security.jetty;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.*;
import javax.servlet.http.*;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.security.*;
import org.eclipse.jetty.security.authentication.LoginAuthenticator;
import org.eclipse.jetty.server.*;

public class OAuthOrBasicAuthenticator extends LoginAuthenticator {
  private final Authenticator basicAuthenticator;
  private final Collection<String> noAuthEndpoints;

  public OAuthOrBasicAuthenticator(Authenticator basicAuthenticator,
                                   Collection<String> noAuthEndpoints) {
    this.basicAuthenticator = basicAuthenticator;
    this.noAuthEndpoints = noAuthEndpoints;
  }

  @Override
  public void setConfiguration(AuthConfiguration configuration) {
    super.setConfiguration(configuration);
    basicAuthenticator.setConfiguration(configuration);
  }

  @Override
  public String getAuthMethod() {
    return "BEARER";
  }

  @Override
  public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory)
      throws ServerAuthException {
    HttpServletRequest request = (HttpServletRequest) req;
    String header = request.getHeader(HttpHeader.AUTHORIZATION.asString());
    if (header == null || !header.startsWith("Bearer ")) {
      return basicAuthenticator.validateRequest(req, res,
          mandatory && !noAuthEndpoints.contains(request.getPathInfo()));
    }
    UserIdentity user = login(null, header.substring(7), req);
    if (user != null) {
      return new UserAuthentication(getAuthMethod(), user);
    }
    try {
      ((HttpServletResponse) res).sendError(HttpServletResponse.SC_UNAUTHORIZED);
    } catch (IOException e) {
      throw new ServerAuthException(e);
    }
    return Authentication.SEND_FAILURE;
  }

  @Override
  public boolean secureResponse(ServletRequest req, ServletResponse res, boolean mandatory,
                                Authentication.User validatedUser) {
    return true;
  }
}
