/*
 * Routes logins between two Jetty login services by user name: a null name, as
 * OAuthOrBasicAuthenticator sends for bearer tokens, goes to the first and any other name goes to
 * the second. Both are added as beans so their lifecycle follows this service, and
 * setIdentityService hands each the same identity service.
 */
package io.confluent.common.security.jetty;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.*;
import org.eclipse.jetty.server.UserIdentity;

public class JwtWithFallbackLoginService extends AbstractLoginService {
  protected final LoginService first;
  protected final LoginService second;

  public JwtWithFallbackLoginService(LoginService first, LoginService second) {
    this.first = first;
    this.second = second;
    // The realm name comes from the first service, or from the second when the first is null; if
    // both are null this throws NullPointerException.
    setName((first != null ? first : second).getName());
    addBean(first);
    addBean(second);
  }

  @Override
  public void setIdentityService(IdentityService identityService) {
    super.setIdentityService(identityService);
    for (LoginService service : new LoginService[] {first, second}) {
      if (service != null) {
        service.setIdentityService(identityService);
      }
    }
  }

  @Override
  public UserIdentity login(String username, Object credentials, ServletRequest request) {
    LoginService service = username == null ? first : second;
    return service == null ? null : service.login(username, credentials, request);
  }

  @Override
  protected String[] loadRoleInfo(UserPrincipal user) {
    return null;
  }

  @Override
  protected UserPrincipal loadUserInfo(String username) {
    return null;
  }
}
