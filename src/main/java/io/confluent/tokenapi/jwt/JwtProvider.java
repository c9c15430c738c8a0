package io.confluent.tokenapi.jwt;

import java.io.IOException;
import java.nio.file.*;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.*;
import java.util.*;

import org.apache.kafka.common.config.ConfigException;
import org.jose4j.jws.*;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class JwtProvider {
  public String issuer;
  private PrivateKey privateKey;
  private PublicKey publicKey;

  public void configure(Map<String, ?> configs) {
    issuer = String.valueOf(configs.containsKey("token.issuer") ? configs.get("token.issuer")
        : "Confluent");
    String path = String.valueOf(configs.get("token.key.path"));
    try {
      KeyFactory factory = KeyFactory.getInstance("RSA");
      RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(
          Base64.getMimeDecoder().decode(Files.readString(Path.of(path))
              .replaceAll("-----[A-Z ]+-----", ""))));
      privateKey = key;
      publicKey = factory.generatePublic(
          new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
    } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
      throw new ConfigException("No PEM (PKCS#8) RSA private key at " + path + ": " + e);
    }
  }

  public PublicKey getPublicKey() {
    return publicKey;
  }

  public String generateToken(String subject, long lifetimeSeconds) throws JoseException {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer(issuer);
    claims.setSubject(subject);
    claims.setIssuedAtToNow();
    claims.setExpirationTimeMinutesInTheFuture(lifetimeSeconds / 60f);
    claims.setGeneratedJwtId();
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(privateKey);
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }
}
