/*
 * Bean validation constraint that accepts only operation names found in the loaded RBAC roles. The
 * known set starts empty, so every value fails until loadOperations is called, and null always
 * fails.
 */
package io.confluent.rbacapi.validation.common;

import io.confluent.security.rbac.RbacRoles;

import java.lang.annotation.*;
import java.util.Set;

import javax.validation.*;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidOperation.OperationValidator.class)
public @interface ValidOperation {
  String message() default "Unknown operation";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  class OperationValidator implements ConstraintValidator<ValidOperation, String> {
    /**
     * volatile so that a set published by loadOperations on one thread is seen by validators
     * running on request threads.
     */
    private static volatile Set<String> known = Set.of();

    public static void loadOperations(RbacRoles rbacRoles) {
      known = rbacRoles.operations();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
      return value == null ? false : known.contains(value);
    }
  }
}
