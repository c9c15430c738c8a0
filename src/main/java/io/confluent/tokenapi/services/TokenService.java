/*
 * Issues one-hour signed tokens for a named principal and reports failures as
 * AuthenticationTokenException. A missing principal carries no cause, while a signing error
 * carries the JoseException as its cause, which decides how the exception mapper answers.
 */
package io.confluent.tokenapi.services;

import io.confluent.tokenapi.errormappers.AuthenticationTokenException;
import io.confluent.tokenapi.jwt.JwtProvider;

import java.util.Map;

import org.jose4j.lang.JoseException;

public class TokenService {
  private static final long EXPIRES_IN_SECONDS = 3600;
  private final JwtProvider jwtProvider;

  public TokenService(JwtProvider jwtProvider) {
    this.jwtProvider = jwtProvider;
  }

  public Map<String, Object> issueToken(String principal) {
    if (principal == null) {
      throw new AuthenticationTokenException("No user to issue a token to", null);
    }
    try {
      // The response reports the same 3600-second lifetime that is given to the signer.
      return Map.of("auth_token", jwtProvider.generateToken(principal, EXPIRES_IN_SECONDS),
          "token_type", "Bearer", "expires_in", EXPIRES_IN_SECONDS);
    } catch (JoseException e) {
      throw new AuthenticationTokenException("The token could not be signed", e);
    }
  }
}
