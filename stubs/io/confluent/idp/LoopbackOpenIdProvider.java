// Stand-in for an outside OpenID provider (a sign-in service) on loopback: it signs tokens with its
// own key, serves its JWKS, and answers the code, token and device endpoints for one user, whose
// sign-in at the login and verification pages is taken as given.
package io.confluent.idp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jwk.*;
import org.jose4j.jws.*;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class LoopbackOpenIdProvider {
  private final RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
  private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
  private final Map<String, Boolean> signedIn = new ConcurrentHashMap<>();

  public LoopbackOpenIdProvider(String user) throws Exception {
    key.setKeyId("k");
    server.createContext("/", exchange -> {
      Map<String, String> in = new HashMap<>();
      for (String pair : (exchange.getRequestURI().getRawQuery() + "&"
          + new String(exchange.getRequestBody().readAllBytes())).split("&")) {
        String[] kv = pair.split("=", 2);
        if (kv.length == 2) {
          in.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
      }
      String grant = UUID.randomUUID().toString();
      String code = "" + in.getOrDefault("code", in.get("device_code"));
      int status = 200;
      Object body = "";
      switch (exchange.getRequestURI().getPath()) {
        case "/jwks":
          body = new JsonWebKeySet(key).toJson();
          break;
        case "/authorize":
          signedIn.put(grant, true);
          exchange.getResponseHeaders().add("Location", in.get("redirect_uri") + "?code=" + grant
              + "&state=" + in.get("state"));
          status = 302;
          break;
        case "/device":
          signedIn.put(grant, false);
          body = Map.of("device_code", grant, "user_code", grant.substring(0, 8),
              "verification_uri", url() + "/verify?device_code=" + grant);
          break;
        case "/verify":
          signedIn.replace(code, true);
          break;
        default:
          Boolean done = signedIn.remove(code);
          try {
            body = Boolean.TRUE.equals(done) ? Map.of("id_token",
                token(user, List.of(), in.get("client_id"))) : Map.of("error", done == null
                ? "invalid_grant" : "authorization_pending");
          } catch (JoseException e) {
            throw new IOException(e);
          }
          status = Boolean.TRUE.equals(done) ? 200 : 400;
          if (Boolean.FALSE.equals(done)) {
            signedIn.put(code, false);
          }
      }
      byte[] bytes = (body instanceof Map ? new ObjectMapper().writeValueAsString(body)
          : body.toString()).getBytes();
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public String token(String subject, List<String> groups, String audience) throws JoseException {
    var claims = new JwtClaims();
    claims.setIssuer(url());
    claims.setSubject(subject);
    claims.setStringListClaim("groups", groups);
    if (audience != null) {
      claims.setAudience(audience);
    }
    claims.setExpirationTimeMinutesInTheFuture(10);
    var jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(key.getPrivateKey());
    jws.setKeyIdHeaderValue(key.getKeyId());
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }

  public void stop() {
    server.stop(0);
  }
}
