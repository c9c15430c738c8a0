/*
 * Its constructor and configure take a token service, auth store, encryption handler and config
 * map without storing any of them, so instances hold no state.
 */
package io.confluent.oidc.services;

import io.confluent.oidc.encryption.EncryptionHandler;
import io.confluent.security.auth.metadata.AuthStore;
import io.confluent.tokenapi.services.TokenService;

import java.util.Map;

public class OidcTokenService {
  public OidcTokenService(TokenService tokenService, AuthStore authStore,
      EncryptionHandler encryptionHandler) {
  }

  public void configure(Map<String, ?> configs) {
  }
}
