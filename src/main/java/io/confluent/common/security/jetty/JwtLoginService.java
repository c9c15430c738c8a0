package io.confluent.common.security.jetty;

import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.kafka.clients.plugins.auth.jwt.JwtAuthenticator;

import java.security.PublicKey;
import java.util.List;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.server.UserIdentity;
import org.jose4j.jwk.*;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.resolvers.JwksVerificationKeyResolver;
import org.jose4j.lang.JoseException;

/** Logs in the bearer of a valid token: the subject claim names the user, the groups its roles. */
public class JwtLoginService extends AbstractLoginService {
  private final JwtAuthenticator authenticator;
  private final String subClaimName;
  private final String groupsClaimName;
  private MetricsContainer metrics;
  private String mechanism;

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
    this(realm, new JwtAuthenticator(issuer, keyResolver(publicKeys)::resolveKey,
        audience.isEmpty() ? null : List.of(audience), false, false));
  }

  private static JwksVerificationKeyResolver keyResolver(List<PublicKey> publicKeys) {
    var resolver = new JwksVerificationKeyResolver(publicKeys.stream().<JsonWebKey>map(key -> {
      try {
        return PublicJsonWebKey.Factory.newPublicJwk(key);
      } catch (JoseException e) {
        throw new IllegalArgumentException(e);
      }
    }).collect(Collectors.toList()));
    resolver.setDisambiguateWithVerifySignature(true);
    return resolver;
  }

  /** Counts each login's outcome under the mechanism; a null container counts nothing. */
  public void setMetrics(MetricsContainer metrics, String mechanism) {
    this.metrics = metrics;
    this.mechanism = mechanism;
  }

  @Override
  public UserIdentity login(String username, Object credentials, ServletRequest request) {
    UserIdentity user = null;
    try {
      JwtClaims claims = authenticator.authenticate((String) credentials);
      String name = claims.getStringClaimValue(subClaimName);
      if (name != null) {
        var principal = new UserPrincipal(name, null);
        var subject = new Subject();
        subject.getPrincipals().add(principal);
        user = _identityService.newUserIdentity(subject, principal,
            groupsClaimName == null || !claims.hasClaim(groupsClaimName) ? new String[0]
                : claims.getStringListClaimValue(groupsClaimName).toArray(new String[0]));
      }
    } catch (Exception e) {
      // not a valid token
    }
    MetricsContainer.record(metrics, mechanism, user != null);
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
