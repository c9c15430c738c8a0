/*
 * Chooses per request between token and basic authentication by looking at the Authorization
 * header. A bearer token reaches the login service with a null user name and yields either a user
 * or UNAUTHENTICATED. Any other request goes to the wrapped basic authenticator, and the endpoint
 * list decides whether credentials are demanded. secureResponse always returns true.
 */
package io.confluent.common.security.jetty;

import java.util.Collection;

import javax.servlet.*;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.security.*;
import org.eclipse.jetty.security.authentication.LoginAuthenticator;
import org.eclipse.jetty.server.*;

/** Logs in bearer tokens without a user name; hands other requests to the basic authenticator. */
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
    // The wrapped authenticator needs the same configuration, including the login service, to
    // check basic credentials.
    basicAuthenticator.setConfiguration(configuration);
  }

  @Override
  public String getAuthMethod() {
    return "BEARER";
  }

  @Override
  public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory)
      throws ServerAuthException {
    var request = (HttpServletRequest) req;
    String header = request.getHeader("Authorization");
    if (header == null || !header.startsWith("Bearer ")) {
      return basicAuthenticator.validateRequest(req, res,
          mandatory && !noAuthEndpoints.contains(request.getPathInfo()));
    }
    // 7 is the length of "Bearer ", so only the token text is passed on.
    UserIdentity user = login(null, header.substring(7), req);
    return user == null ? Authentication.UNAUTHENTICATED
        : new UserAuthentication(getAuthMethod(), user);
  }

  @Override
  public boolean secureResponse(ServletRequest req, ServletResponse res, boolean mandatory,
      Authentication.User validatedUser) {
    return true;
  }
}
