// Stand-in for the outside audit-log emitter; the application only constructs it.
package io.confluent.auditlog.emitter.auditlogger;

public class AuditLogger {
  public AuditLogger(InitParams initParams) {
  }
}
