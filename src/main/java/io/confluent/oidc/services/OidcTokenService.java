package io.confluent.oidc.services;

import com.fasterxml.jackson.databind.ObjectMapper;
import io.confluent.oidc.config.OidcConfig;
import io.confluent.oidc.encryption.EncryptionHandler;
import io.confluent.oidc.exceptions.*;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.tokenapi.services.TokenService;

import java.net.*;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

import org.jose4j.jwk.HttpsJwks;
import org.jose4j.jwt.consumer.*;
import org.jose4j.keys.resolvers.HttpsJwksVerificationKeyResolver;

/** Single sign-on at an OpenID provider, by login redirect or device flow, ending in our token. */
public class OidcTokenService {
  private static final long STATE_LIFETIME_MS = 10 * 60 * 1000;
  private final TokenService tokenService;
  private final EncryptionHandler encryptionHandler;
  private final HttpClient httpClient = HttpClient.newHttpClient();
  private final ObjectMapper objectMapper = new ObjectMapper();
  private OidcConfig config;
  private JwtConsumer idTokenConsumer;

  public OidcTokenService(TokenService tokenService, AuthStore authStore,
                          EncryptionHandler encryptionHandler) {
    this.tokenService = tokenService;
    this.encryptionHandler = encryptionHandler;
  }

  public void configure(Map<String, ?> configs) {
    config = new OidcConfig(configs);
    idTokenConsumer = new JwtConsumerBuilder().setRequireExpirationTime()
        .setExpectedIssuer(setting("issuer")).setExpectedAudience(setting("client.id"))
        .setVerificationKeyResolver(new HttpsJwksVerificationKeyResolver(
            new HttpsJwks(setting("jwks.endpoint.uri")))).build();
  }

  private String setting(String name) {
    return config.getString(OidcConfig.PREFIX + name);
  }

  public URI loginRedirect(URI redirectUri) {
    String state = encryptionHandler.encrypt("state:"
        + (System.currentTimeMillis() + STATE_LIFETIME_MS));
    return URI.create(setting("authorize.base.endpoint.uri") + "?" + form(Map.of(
        "response_type", "code", "scope", "openid", "client_id", setting("client.id"),
        "redirect_uri", redirectUri.toString(), "state", state)));
  }

  public Map<String, Object> callback(String code, String state, URI redirectUri) {
    try {
      String[] parts = encryptionHandler.decrypt(state).split(":");
      if (!parts[0].equals("state") || Long.parseLong(parts[1]) < System.currentTimeMillis()) {
        throw new IllegalArgumentException("expired");
      }
    } catch (Exception e) {
      throw new InvalidStateException("The login state is invalid or expired");
    }
    HttpResponse<String> response = postToken(Map.of("grant_type", "authorization_code",
        "code", String.valueOf(code), "redirect_uri", redirectUri.toString()));
    if (response.statusCode() != 200) {
      throw new InvalidCodeException("The provider refused the code: " + response.body());
    }
    return issueToken(response);
  }

  public Map<String, Object> startDeviceAuthorization() {
    Map<String, Object> answer = json(post(setting("device.authorization.endpoint.uri"),
        Map.of("client_id", setting("client.id"), "scope", "openid")), 200);
    Map<String, Object> result = new LinkedHashMap<>(answer);
    result.put("device_key", encryptionHandler.encrypt((String) result.remove("device_code")));
    return result;
  }

  /** Our token once the user has signed in at the provider, else status "pending". */
  public Map<String, Object> checkDeviceAuthorization(String deviceKey) {
    String deviceCode;
    try {
      deviceCode = encryptionHandler.decrypt(deviceKey);
    } catch (Exception e) {
      throw new InvalidDeviceKeyException("The device key is invalid");
    }
    HttpResponse<String> response = postToken(Map.of(
        "grant_type", "urn:ietf:params:oauth:grant-type:device_code", "device_code", deviceCode));
    if (response.statusCode() == 400
        && "authorization_pending".equals(json(response, 400).get("error"))) {
      return Map.of("status", "pending");
    }
    return issueToken(response);
  }

  private Map<String, Object> issueToken(HttpResponse<String> response) {
    try {
      return tokenService.issueToken(idTokenConsumer.processToClaims(
          (String) json(response, 200).get("id_token")).getSubject());
    } catch (IdpAuthException e) {
      throw e;
    } catch (Exception e) {
      throw new IdpAuthException("The provider's id token is invalid: " + e.getMessage());
    }
  }

  private HttpResponse<String> postToken(Map<String, String> form) {
    Map<String, String> all = new LinkedHashMap<>(form);
    all.put("client_id", setting("client.id"));
    all.put("client_secret", config.getPassword(OidcConfig.PREFIX + "client.secret").value());
    return post(setting("token.base.endpoint.uri"), all);
  }

  private HttpResponse<String> post(String uri, Map<String, String> form) {
    try {
      return httpClient.send(HttpRequest.newBuilder(URI.create(uri))
          .header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(form(form))).build(),
          HttpResponse.BodyHandlers.ofString());
    } catch (Exception e) {
      throw new IdpAuthException("The provider could not be reached: " + e);
    }
  }

  @SuppressWarnings("unchecked")
  private Map<String, Object> json(HttpResponse<String> response, int expectedStatus) {
    try {
      if (response.statusCode() == expectedStatus) {
        return objectMapper.readValue(response.body(), Map.class);
      }
    } catch (Exception e) {
      // not JSON: refused below
    }
    throw new IdpAuthException("The provider answered " + response.statusCode() + ": "
        + response.body());
  }

  private static String form(Map<String, String> values) {
    return values.entrySet().stream().map(e -> e.getKey() + "="
        + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
  }
}
