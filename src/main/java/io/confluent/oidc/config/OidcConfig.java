/*
 * Defines one optional setting, the device authorization endpoint URI, which defaults to null; the
 * parsed values are not logged.
 */
package io.confluent.oidc.config;

import java.util.Map;

import org.apache.kafka.common.config.*;
import org.apache.kafka.common.config.ConfigDef.*;

public class OidcConfig extends AbstractConfig {
  private static final ConfigDef CONFIG = new ConfigDef().define(
      "confluent.oidc.idp.device.authorization.endpoint.uri", Type.STRING, null, Importance.LOW,
      "Device flow endpoint of the OpenID provider.");

  public OidcConfig(Map<?, ?> originals) {
    super(CONFIG, originals, false);
  }
}
