/*
 * Implements FeatureConfigurationService, which declares no methods, so this class adds no
 * behavior of its own.
 */
package io.confluent.rbacapi.services;

public class CPFeatureConfigurationService implements FeatureConfigurationService {
}
