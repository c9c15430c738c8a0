/*
 * Loads an RSA private key from a PEM file and signs RS256 JWTs with it. The public key is rebuilt
 * from the private key's modulus and public exponent. configure must run before getPublicKey or
 * generateToken, because both read the key it sets.
 */
package io.confluent.tokenapi.jwt;

import java.nio.file.*;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.*;
import java.util.*;

import org.apache.kafka.common.config.ConfigException;
import org.jose4j.jws.*;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

/** Signs RS256 tokens with the PEM (PKCS#8) RSA key at token.key.path. */
public class JwtProvider {
  public String issuer;
  private RSAPrivateCrtKey privateKey;

  public void configure(Map<String, ?> configs) {
    // A missing token.issuer falls back to "Confluent".
    issuer = Objects.toString(configs.get("token.issuer"), "Confluent");
    Object path = configs.get("token.key.path");
    try {
      // The regex dot does not cross line breaks, so each -----BEGIN/END----- armor line is
      // removed on its own. The MIME decoder then skips the remaining newlines. A missing path, an
      // unreadable file or a key that is not an RSA CRT key ends in the catch below.
      privateKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
          new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Files.readString(
              Path.of(path.toString())).replaceAll("-----.*-----", ""))));
    } catch (Exception e) {
      throw new ConfigException("token.key.path", path, e.toString());
    }
  }

  public PublicKey getPublicKey() {
    try {
      return KeyFactory.getInstance("RSA").generatePublic(
          new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent()));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public String generateToken(String subject, long lifetimeSeconds) throws JoseException {
    var claims = new JwtClaims();
    claims.setIssuer(issuer);
    claims.setSubject(subject);
    claims.setIssuedAtToNow();
    // The lifetime is converted to fractional minutes: 3600 seconds gives 60.0 and 90 seconds
    // gives 1.5.
    claims.setExpirationTimeMinutesInTheFuture(lifetimeSeconds / 60f);
    claims.setGeneratedJwtId();
    var jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(privateKey);
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }
}
