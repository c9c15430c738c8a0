// Stand-in for the outside audit-log emitter; the application only constructs it.
package io.confluent.auditlog.emitter.auditlogger;

import io.confluent.auditlog.emitter.telemetry.NoOpTelemetry;
import io.confluent.auditlog.emitter.transport.NoOpTransport;
import io.confluent.auditlog.emitter.utils.IdentityParams;

public class InitParams {
  public InitParams(IdentityParams identityParams, NoOpTransport transport, NoOpTelemetry telemetry) {
  }
}
