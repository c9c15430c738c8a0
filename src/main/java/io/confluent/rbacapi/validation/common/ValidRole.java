/*
 * Constraint requiring a non-null role name that is a key of the loaded RBAC roles map. Until
 * loadRoles runs, no role is valid.
 */
package io.confluent.rbacapi.validation.common;

import io.confluent.security.rbac.RbacRoles;

import java.lang.annotation.*;
import java.util.Set;

import javax.validation.*;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidRole.RoleValidator.class)
public @interface ValidRole {
  String message() default "Unknown role";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  class RoleValidator implements ConstraintValidator<ValidRole, String> {
    private static volatile Set<String> known = Set.of();

    public static void loadRoles(RbacRoles rbacRoles) {
      known = rbacRoles.roles().keySet();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
      // Matching is exact and case-sensitive. For example, with DeveloperRead loaded,
      // "developerread" is rejected.
      return value == null ? false : known.contains(value);
    }
  }
}
