/*
 * Checks a list of actions for one principal and returns a list of results.
 */
package io.confluent.security.authorizer;

import java.io.Closeable;
import java.util.List;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

public interface Authorizer extends Closeable {
  List<AuthorizeResult> authorize(KafkaPrincipal principal, List<Action> actions);
}
