package io.confluent.oidc.config;

import java.util.Map;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;

public class OidcConfig extends AbstractConfig {
  public static final String PREFIX = "confluent.oidc.idp.";
  private static final ConfigDef CONFIG = new ConfigDef()
      .define(PREFIX + "issuer", Type.STRING, Importance.HIGH, "Issuer of the id tokens.")
      .define(PREFIX + "jwks.endpoint.uri", Type.STRING, Importance.HIGH, "JWKS of the provider.")
      .define(PREFIX + "authorize.base.endpoint.uri", Type.STRING, Importance.HIGH, "Login page.")
      .define(PREFIX + "token.base.endpoint.uri", Type.STRING, Importance.HIGH, "Token endpoint.")
      .define(PREFIX + "device.authorization.endpoint.uri", Type.STRING, null, Importance.LOW,
          "Device flow endpoint; none turns the flow off.")
      .define(PREFIX + "client.id", Type.STRING, Importance.HIGH, "This application's client id.")
      .define(PREFIX + "client.secret", Type.PASSWORD, Importance.HIGH, "Its client secret.");

  public OidcConfig(Map<?, ?> originals) {
    super(CONFIG, originals, false);
  }
}
