/*
 * Holds the feature flags reported by the features endpoint. A baseline is loaded once from the
 * mds_features.json classpath resource, and the mark methods then switch individual flags to true.
 * The same map is handed to every caller of features, so later marks show up in responses.
 */
package io.confluent.rbacapi.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.*;
import java.util.Map;

public class MdsFeatures {
  private final Map<String, Boolean> features;

  private MdsFeatures(Map<String, Boolean> features) {
    this.features = features;
  }

  public static MdsFeatures loadBaselineFeatures(ObjectMapper objectMapper) {
    try {
      // An IOException while reading, such as malformed JSON, is rethrown as UncheckedIOException
      // and no instance is created.
      return new MdsFeatures(objectMapper.readValue(
          MdsFeatures.class.getResource("/mds_features.json"), new TypeReference<>() { }));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public Map<String, Boolean> features() {
    return features;
  }

  public void markBasicAuthEnabled() {
    // Sets the flag to true whether or not the baseline held it. This class offers no way to turn
    // a flag back off.
    features.put("basic.auth", true);
  }

  public void markTokenValidationEnabled() {
    features.put("token.validation", true);
  }

  public void markTokenGenerationEnabled() {
    features.put("token.generation", true);
  }

  public void markOidcEnabled() {
    features.put("oidc", true);
  }

  public void markOidcDeviceAuthEnabled() {
    features.put("oidc.device.auth", true);
  }
}
