/*
 * configure accepts any map and keeps nothing, so it has no effect.
 */
package io.confluent.oidc.encryption;

import java.util.Map;

public class EncryptionHandler {
  public void configure(Map<String, ?> configs) {
  }
}
