/*
 * Turns a DeletedNonexistentResourceException into a 404 JSON error that carries the exception's
 * message.
 */
package io.confluent.rbacapi.errormappers;

public class DeletedNonexistentResourceExceptionMapper
    extends StatusExceptionMapper<DeletedNonexistentResourceException> {
  public DeletedNonexistentResourceExceptionMapper() {
    super(404);
  }
}
