/*
 * Interface with no methods, implemented by CPFeatureConfigurationService.
 */
package io.confluent.rbacapi.services;

public interface FeatureConfigurationService {
}
