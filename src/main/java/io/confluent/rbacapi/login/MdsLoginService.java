/*
 * Jetty login service that checks passwords through a Kafka authenticate callback handler instead
 * of a user store. Every username is accepted at lookup and given a credential whose check asks
 * the handler. Users get no roles, so access control has to come from elsewhere.
 */
package io.confluent.rbacapi.login;

import javax.security.auth.callback.*;

import org.apache.kafka.common.security.auth.AuthenticateCallbackHandler;
import org.apache.kafka.common.security.plain.PlainAuthenticateCallback;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

public class MdsLoginService extends AbstractLoginService {
  private final AuthenticateCallbackHandler callbackHandler;

  public MdsLoginService(String realm, AuthenticateCallbackHandler callbackHandler) {
    setName(realm);
    this.callbackHandler = callbackHandler;
  }

  @Override
  protected String[] loadRoleInfo(UserPrincipal user) {
    // The empty array grants no Jetty roles to any user.
    return new String[0];
  }

  @Override
  protected UserPrincipal loadUserInfo(String username) {
    return new UserPrincipal(username, new Credential() {
      @Override
      public boolean check(Object credentials) {
        // The presented credential is turned into characters through String.valueOf before it is
        // handed to the PLAIN callback.
        PlainAuthenticateCallback callback =
            new PlainAuthenticateCallback(String.valueOf(credentials).toCharArray());
        try {
          // The handler is given the username through a NameCallback and the password through the
          // PlainAuthenticateCallback, and it records the outcome on the callback.
          callbackHandler.handle(new Callback[] {new NameCallback("user", username), callback});
        } catch (Exception e) {
          // Any failure inside the handler, including an unsupported callback, counts as a
          // rejected login rather than surfacing as an error.
          return false;
        }
        // Succeeds only when the handler marked the callback as authenticated.
        return callback.authenticated();
      }
    });
  }
}
