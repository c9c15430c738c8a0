package io.confluent.rbacapi.entities;

import com.fasterxml.jackson.annotation.*;
import io.confluent.security.authorizer.Scope;

/** A registered cluster: its name and its scope. */
public record ClusterInfo(String clusterName, @JsonProperty("scope") Scope scope) {
  @JsonIgnore
  public Scope getScope() {
    return scope;
  }
}
