/*
 * Builds ApiEventsFactory instances from six stored providers. get() calls get() on every provider
 * and passes the results, in constructor order, to a new ApiEventsFactory, so each call yields a
 * new instance. The static create builds this factory from the providers, and newInstance builds
 * the target directly from already resolved values.
 */
package io.didomi.sdk.apiEvents;

import io.didomi.sdk.m5.b;
import io.didomi.sdk.q2;
import io.didomi.sdk.t2;

import m.a.a;

public final class ApiEventsFactory_Factory implements a<ApiEventsFactory> {
  /**
   * The providers are kept unresolved, and nothing is fetched from them until get() runs.
   */
  private final a<b> configurationRepositoryProvider;

  private final a<q2> consentRepositoryProvider;

  private final a<io.didomi.sdk.user.a> organizationUserRepositoryProvider;

  private final a<io.didomi.sdk.user.b> userRepositoryProvider;

  private final a<t2> contextHelperProvider;

  private final a<io.didomi.sdk.s5.a> countryHelperProvider;

  public ApiEventsFactory_Factory(a<b> configurationRepositoryProvider,
      a<q2> consentRepositoryProvider,
      a<io.didomi.sdk.user.a> organizationUserRepositoryProvider,
      a<io.didomi.sdk.user.b> userRepositoryProvider,
      a<t2> contextHelperProvider, a<io.didomi.sdk.s5.a> countryHelperProvider) {
    this.configurationRepositoryProvider = configurationRepositoryProvider;
    this.consentRepositoryProvider = consentRepositoryProvider;
    this.organizationUserRepositoryProvider = organizationUserRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextHelperProvider = contextHelperProvider;
    this.countryHelperProvider = countryHelperProvider;
  }

  public static ApiEventsFactory_Factory create(
      a<b> configurationRepositoryProvider,
      a<q2> consentRepositoryProvider,
      a<io.didomi.sdk.user.a> organizationUserRepositoryProvider,
      a<io.didomi.sdk.user.b> userRepositoryProvider,
      a<t2> contextHelperProvider, a<io.didomi.sdk.s5.a> countryHelperProvider) {
    return new ApiEventsFactory_Factory(configurationRepositoryProvider, consentRepositoryProvider, organizationUserRepositoryProvider, userRepositoryProvider, contextHelperProvider, countryHelperProvider);
  }

  public static ApiEventsFactory newInstance(
      b configurationRepository, q2 consentRepository,
      io.didomi.sdk.user.a organizationUserRepository, io.didomi.sdk.user.b userRepository,
      t2 contextHelper, io.didomi.sdk.s5.a countryHelper) {
    // The parameter order mirrors the ApiEventsFactory constructor, and get() supplies provider
    // values in this same order.
    return new ApiEventsFactory(configurationRepository, consentRepository, organizationUserRepository, userRepository, contextHelper, countryHelper);
  }

  @Override
  public ApiEventsFactory get() {
    // Each call queries all six providers afresh, so whether the dependencies are shared between
    // calls is up to those providers, while the returned ApiEventsFactory is always new.
    return newInstance(configurationRepositoryProvider.get(), consentRepositoryProvider.get(), organizationUserRepositoryProvider.get(), userRepositoryProvider.get(), contextHelperProvider.get(), countryHelperProvider.get());
  }
}
