/*
 * Immutable settings shared across the SDK: application context, executors, timeout, retry policy,
 * verbose and encryption flags, and an injector. Instances come only from SdkConfigBuilder. Its
 * build checks that the context, executors and injector were set, and fills the rest from
 * defaults. The builder has no setters for retryPolicy, verbose or skipEncryption, so every built
 * config carries their defaults.
 */
package config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import app.executor.TaskExecutors;
import xms.injector.XmsInjector;
import app.model.SunConf;

public class SdkConfig {

    /**
     * In milliseconds; 2000 unless setTimeoutMs is called, which accepts any int, including zero
     * or negative values.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final int timeoutMs;
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final SunConf retryPolicy;
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final boolean verbose;
    /**
     * When true, CdnDatabaseProvider opens its database without the encrypted open helper factory.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final boolean skipEncryption;
    @NonNull
    public final Context context;
    @NonNull
    public final TaskExecutors appExecutors;
    /**
     * Not marked NonNull, yet build refuses to create a config without it.
     */
    public final XmsInjector xmsInjector;
    /**
     * Base of the ids of the jobs the SDK modules enqueue; each job service adds its own offset.
     */
    public final int jobIdBase = 0x5D00;

    /**
     * Private, so the builder is the only way to create a config.
     */
    private SdkConfig(@NonNull Context context,
                      @NonNull TaskExecutors appExecutors,
                      int timeoutMs,
                      @NonNull SunConf retryPolicy,
                      boolean verbose,
                      boolean skipEncryption,
                      @NonNull XmsInjector xmsInjector) {
        this.context = context;
        this.appExecutors = appExecutors;
        this.timeoutMs = timeoutMs;
        this.retryPolicy = retryPolicy;
        this.verbose = verbose;
        this.skipEncryption = skipEncryption;
        this.xmsInjector = xmsInjector;
    }

    public static SdkConfigBuilder builder() {
        return new SdkConfigBuilder();
    }

    public static class SdkConfigBuilder {

        private Context context;
        private TaskExecutors appExecutors;
        /**
         * These defaults apply whenever build runs without the matching setter having been called.
         */
        private int timeoutMs = 2000;
        private SunConf retryPolicy = SunConf.SunConfDefault.INSTANCE;
        private boolean verbose = false;
        private boolean skipEncryption = false;
        private XmsInjector xmsInjector;

        /**
         * App Executors to use internally.
         */
        public SdkConfigBuilder setAppExecutors(@NonNull TaskExecutors appExecutors) {
            this.appExecutors = appExecutors;
            return this;
        }

        /**
         * Set the context as Application context.
         */
        public SdkConfigBuilder setContext(@NonNull Context context) {
            // Keeps the application context rather than the one passed in, so a shorter-lived
            // context such as an Activity is not held for the config's lifetime.
            this.context = context.getApplicationContext();
            return this;
        }

        /**
         * The checks run in order, so when several fields are missing only the first, context, is
         * reported. Fields with defaults can never be missing.
         */
        public SdkConfig build() {
            // ensure required properties are set.
            if (context == null) {
                throw new IllegalStateException("Context should be set");
            }
            if (appExecutors == null) {
                throw new IllegalStateException("AppExecutors should be set");
            }
            if (xmsInjector == null) {
                throw new IllegalStateException("XmsInjector should be set");
            }

            return new SdkConfig(
                    context,
                    appExecutors,
                    timeoutMs,
                    retryPolicy,
                    verbose,
                    skipEncryption,
                    xmsInjector
            );
        }

        public SdkConfigBuilder setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public SdkConfigBuilder setXmsInjector(@NonNull XmsInjector xmsInjector) {
            this.xmsInjector = xmsInjector;
            return this;
        }

        /**
         * Private; get a builder from SdkConfig.builder().
         */
        private SdkConfigBuilder() {
        }
    }
}
