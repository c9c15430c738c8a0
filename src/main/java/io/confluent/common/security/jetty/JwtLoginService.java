/*
 * Turns a bearer token into a Jetty user identity: the authenticator verifies the token, one claim
 * names the user, and an optional list claim supplies the roles. login is overridden and consults
 * no user store, so the base class's lookup hooks just return null.
 */
package io.confluent.common.security.jetty;

import io.confluent.kafka.clients.plugins.auth.jwt.JwtAuthenticator;

import java.security.PublicKey;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.server.UserIdentity;
import org.jose4j.jwt.JwtClaims;

public class JwtLoginService extends AbstractLoginService {
  private final JwtAuthenticator authenticator;
  private final String subClaimName;
  private final String groupsClaimName;

  public JwtLoginService(String realm, JwtAuthenticator authenticator) {
    this(realm, authenticator, "sub", "groups");
  }

  public JwtLoginService(String realm, JwtAuthenticator authenticator, String subClaimName,
      String groupsClaimName) {
    setName(realm);
    this.authenticator = authenticator;
    this.subClaimName = subClaimName;
    this.groupsClaimName = groupsClaimName;
  }

  public JwtLoginService(String realm, String issuer, List<PublicKey> publicKeys, String audience) {
    // An empty audience string becomes null, which makes the authenticator skip audience checks;
    // "api" becomes the single expected audience.
    this(realm, new JwtAuthenticator(issuer, publicKeys, audience.isEmpty() ? null
        : List.of(audience)));
  }

  @Override
  public UserIdentity login(String username, Object credentials, ServletRequest request) {
    UserIdentity user = null;
    try {
      // A non-String credential fails this cast and, like an invalid or expired token, lands in
      // the catch, so login returns null.
      JwtClaims claims = authenticator.authenticate((String) credentials);
      var principal = new UserPrincipal(claims.getStringClaimValue(subClaimName), null);
      // If the user-name claim is absent there is no identity; a missing groups claim, or a null
      // groups claim name, gives an empty role array.
      user = principal.getName() == null ? null : _identityService.newUserIdentity(new Subject(),
          principal, groupsClaimName != null && claims.hasClaim(groupsClaimName)
              ? claims.getStringListClaimValue(groupsClaimName).toArray(new String[0])
              : new String[0]);
    } catch (Exception e) {
      // not a valid token
    }
    return user;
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
