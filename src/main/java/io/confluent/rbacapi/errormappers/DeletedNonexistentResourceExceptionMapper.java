package io.confluent.rbacapi.errormappers;

import io.confluent.rbacapi.exceptions.DeletedNonexistentResourceException;

public class DeletedNonexistentResourceExceptionMapper extends StatusExceptionMapper<DeletedNonexistentResourceException> {
  public DeletedNonexistentResourceExceptionMapper() {
    super(404);
  }
}
