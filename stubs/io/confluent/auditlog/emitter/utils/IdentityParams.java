// Stand-in for the outside audit-log emitter; the application only constructs it.
package io.confluent.auditlog.emitter.utils;

public class IdentityParams {
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    public Builder serviceName(String serviceName) {
      return this;
    }

    public IdentityParams build() {
      return new IdentityParams();
    }
  }
}
