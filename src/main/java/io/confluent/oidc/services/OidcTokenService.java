package io.confluent.oidc.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.oidc.config.OidcConfig;
import io.confluent.oidc.encryption.EncryptionHandler;
import io.confluent.oidc.exceptions.*;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.tokenapi.services.TokenService;

import java.net.*;
import java.net.http.*;
import java.util.*;
import java.util.stream.Collectors;

import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwt.consumer.*;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;

public class OidcTokenService {
  private final TokenService tokenService;
  private final EncryptionHandler encryptionHandler;
  private OidcConfig config;
  private JwtConsumer idTokens;

  public OidcTokenService(TokenService tokenService, AuthStore authStore,
      EncryptionHandler encryptionHandler) {
    this.tokenService = tokenService;
    this.encryptionHandler = encryptionHandler;
  }

  public void configure(Map<String, ?> configs) {
    config = new OidcConfig(configs);
    idTokens = new JwtConsumerBuilder().setRequireExpirationTime()
        .setExpectedIssuer(setting("issuer")).setExpectedAudience(setting("client.id"))
        .setVerificationKeyResolver(new HttpsJwksVerificationKeyResolver(
            new HttpsJwks(setting("jwks.endpoint.uri")))).build();
  }

  private String setting(String name) {
    return config.getString(OidcConfig.PREFIX + name);
  }

  public URI loginRedirect(URI redirectUri) {
    return URI.create(setting("authorize.base.endpoint.uri") + "?" + form(Map.of(
        "response_type", "code", "scope", "openid", "client_id", setting("client.id"),
        "redirect_uri", redirectUri.toString(),
        "state", encryptionHandler.encrypt("" + (System.currentTimeMillis() + 600_000)))));
  }

  public Map<String, Object> callback(String code, String state, URI redirectUri) {
    try {
      if (Long.parseLong(encryptionHandler.decrypt(state)) < System.currentTimeMillis()) {
        throw new IllegalStateException();
      }
    } catch (Exception e) {
      throw new InvalidStateException("The login state is invalid or expired");
    }
    var answer = token("authorization_code", "code", "" + code, redirectUri);
    if (answer.statusCode() != 200) {
      throw new InvalidCodeException("The provider refused the code");
    }
    return issueToken(answer);
  }

  public Map<String, Object> startDeviceAuthorization() {
    var result = json(post(setting("device.authorization.endpoint.uri"),
        Map.of("client_id", setting("client.id"), "scope", "openid")));
    result.put("device_key", encryptionHandler.encrypt((String) result.remove("device_code")));
    return result;
  }

  public Map<String, Object> checkDeviceAuthorization(String deviceKey) {
    String deviceCode;
    try {
      deviceCode = encryptionHandler.decrypt(deviceKey);
    } catch (Exception e) {
      throw new InvalidDeviceKeyException("The device key is invalid");
    }
    var answer = token("urn:ietf:params:oauth:grant-type:device_code", "device_code", deviceCode,
        null);
    return answer.body().contains("authorization_pending") ? Map.of("status", "pending")
        : issueToken(answer);
  }

  private Map<String, Object> issueToken(HttpResponse<String> answer) {
    try {
      return tokenService.issueToken(
          idTokens.processToClaims((String) json(answer).get("id_token")).getSubject());
    } catch (Exception e) {
      throw new IdpAuthException("The provider's id token is refused: " + e.getMessage());
    }
  }

  private HttpResponse<String> token(String grant, String name, String value, URI redirectUri) {
    return post(setting("token.base.endpoint.uri"), Map.of("grant_type", grant, name, value,
        "redirect_uri", "" + redirectUri, "client_id", setting("client.id"), "client_secret",
        config.getPassword(OidcConfig.PREFIX + "client.secret").value()));
  }

  private static HttpResponse<String> post(String uri, Map<String, String> form) {
    try {
      return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(uri))
          .header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(form(form))).build(),
          HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new IdpAuthException("The provider is unreachable: " + e);
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> json(HttpResponse<String> answer) {
    try {
      return new ObjectMapper().readValue(answer.body(), HashMap.class);
    } catch (Exception e) {
      throw new IdpAuthException("The provider answered " + answer.body());
    }
  }

  private static String form(Map<String, String> values) {
    return values.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(),
        java.nio.charset.StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
  }
}
