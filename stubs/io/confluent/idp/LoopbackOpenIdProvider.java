// Stand-in for an outside OpenID provider (a sign-in service) on loopback: it signs tokens with its
// own key, serves its JWKS, and answers the code, token and device endpoints for one user, whose
// sign-in at the login and device pages is taken as given.
package io.confluent.idp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.jwk.*;
import org.jose4j.jws.*;
import org.jose4j.jwt.JwtClaims;

public class LoopbackOpenIdProvider {
  private final RsaJsonWebKey key = RsaJwkGenerator.generateJwk(2048);
  private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
  private final Map<String, Boolean> grants = new ConcurrentHashMap<>();

  public LoopbackOpenIdProvider(String user) throws Exception {
    key.setKeyId("stand-in");
    handle("/jwks", q -> answer(200, new JsonWebKeySet(key).toJson()));
    handle("/authorize", q -> {
      String code = grant(true);
      return answer(302, q.get("redirect_uri") + "?code=" + code + "&state=" + q.get("state"));
    });
    handle("/device", q -> {
      String code = grant(false);
      return answer(200, json(Map.of("device_code", code, "user_code", code.substring(0, 8),
          "verification_uri", url() + "/verify?device_code=" + code)));
    });
    handle("/verify", q -> answer(grants.replace(q.get("device_code"), true) == null ? 404 : 200, ""));
    handle("/token", q -> {
      String grant = q.containsKey("code") ? q.get("code") : q.get("device_code");
      Boolean signedIn = grant == null ? null : grants.get(grant);
      if (!Boolean.TRUE.equals(signedIn)) {
        return answer(400, json(Map.of("error", signedIn == null ? "invalid_grant"
            : "authorization_pending")));
      }
      grants.remove(grant);
      return answer(200, json(Map.of("id_token", token(user, List.of(), q.get("client_id")))));
    });
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /** A token of this provider for the subject, its groups and, if not null, its audience. */
  public String token(String subject, List<String> groups, String audience) throws Exception {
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

  private String grant(boolean signedIn) {
    String grant = UUID.randomUUID().toString();
    grants.put(grant, signedIn);
    return grant;
  }

  private interface Endpoint {
    String[] answer(Map<String, String> query) throws Exception;
  }

  private static String[] answer(int status, String body) {
    return new String[] {"" + status, body};
  }

  private static String json(Map<String, ?> value) throws IOException {
    return new ObjectMapper().writeValueAsString(value);
  }

  // The query string and a form body both give the parameters; a 302 answer is the location.
  private void handle(String path, Endpoint endpoint) {
    server.createContext(path, exchange -> {
      String query = Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&"
          + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Map<String, String> params = new HashMap<>();
      for (String pair : query.split("&")) {
        String[] kv = pair.split("=", 2);
        if (kv.length == 2) {
          params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
      }
      try {
        String[] answer = endpoint.answer(params);
        byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
        if (answer[0].equals("302")) {
          exchange.getResponseHeaders().add("Location", answer[1]);
        }
        exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
        exchange.getResponseBody().write(body);
      } catch (Exception e) {
        exchange.sendResponseHeaders(500, -1);
      }
      exchange.close();
    });
  }
}
