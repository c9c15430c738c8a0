// Stand-in for an outside OpenID provider (a sign-in service) on loopback: it signs tokens with its
// own key and serves its JWKS.
package io.confluent.idp;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.jose4j.jwk.*;
import org.jose4j.jws.*;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class LoopbackOpenIdProvider {
  private final RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
  private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

  public LoopbackOpenIdProvider() throws Exception {
    key.setKeyId("k");
    // Every path returns the key set, unlike a real OpenID provider, which serves its JWKS at one
    // URL named in its discovery document.
    server.createContext("/", exchange -> {
      byte[] body = new JsonWebKeySet(key).toJson().getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public String token(String subject) throws JoseException {
    var claims = new JwtClaims();
    claims.setIssuer(url());
    claims.setSubject(subject);
    claims.setExpirationTimeMinutesInTheFuture(10);
    var jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(key.getPrivateKey());
    jws.setKeyIdHeaderValue(key.getKeyId());
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }
}
