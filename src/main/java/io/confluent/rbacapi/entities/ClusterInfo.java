/*
 * The record component supplies the JSON scope property; @JsonIgnore keeps the bean-style getScope
 * getter from also mapping to it.
 */
package io.confluent.rbacapi.entities;

import com.fasterxml.jackson.annotation.*;
import io.confluent.security.authorizer.Scope;

public record ClusterInfo(String clusterName, @JsonProperty("scope") Scope scope) {
  @JsonIgnore
  public Scope getScope() {
    return scope;
  }
}
