package com.solleren.clusterfinder.utils.jackson;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.ValueInstantiator;
import com.fasterxml.jackson.databind.deser.ValueInstantiators;

import java.io.IOException;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Allocates ClusterFinder beans through {@link Unsafe#allocateInstance}.
 *
 * <p>Classes in the ClusterFinder package that offer neither a default
 * constructor nor a property-based, delegating or array-delegating creator
 * are instantiated without running any constructor; their fields are then
 * filled from the JSON values. All other classes, and every class when
 * {@link Unsafe} is unavailable, keep Jackson's default instantiator.
 * </p>
 */
public final class UnsafeValueInstantiators extends ValueInstantiators.Base {

    /**
     * Null when Unsafe cannot be reached, and then findValueInstantiator never changes Jackson's
     * choice.
     */
    private static final Unsafe UNSAFE = resolveUnsafe();

    private static Unsafe resolveUnsafe() {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            return (Unsafe) theUnsafe.get(null);
        } catch (Throwable t) {
            return null;
        }
    }


    @Override
    public ValueInstantiator findValueInstantiator(DeserializationConfig config, BeanDescription beanDesc,
                                                   ValueInstantiator defaultInstantiator) {
        if (UNSAFE == null) {
            return defaultInstantiator;
        }
        // Any real creator wins; Unsafe allocation is only a fallback for classes Jackson could
        // not build at all.
        if (defaultInstantiator.canCreateUsingDefault()
                || defaultInstantiator.canCreateFromObjectWith()
                || defaultInstantiator.canCreateUsingDelegate()
                || defaultInstantiator.canCreateUsingArrayDelegate()) {
            return defaultInstantiator;
        }
        Class<?> raw = beanDesc.getBeanClass();
        // Limited to ClusterFinder classes. Other types without a creator keep Jackson's default
        // instantiator and its usual failure.
        if (raw != null && raw.getName().startsWith("com.solleren.clusterfinder.")) {
            return new UnsafeInstantiator(raw, defaultInstantiator);
        }
        return defaultInstantiator;
    }

    /**
     * Wrapper that replaces only default creation
     * ({@link #canCreateUsingDefault()} / {@link #createUsingDefault}) with a
     * constructor-less allocation and delegates everything else to the
     * {@code defaultInstantiator}.
     */
    private static final class UnsafeInstantiator extends ValueInstantiator.Delegating {

        private final Class<?> raw;

        UnsafeInstantiator(Class<?> raw, ValueInstantiator delegate) {
            super(delegate);
            this.raw = raw;
        }

        @Override
        public boolean canCreateUsingDefault() {
            // Claims default creation, so Jackson builds the bean by allocating it and then
            // setting fields.
            return true;
        }

        @Override
        public Object createUsingDefault(DeserializationContext ctxt) throws IOException {
            try {
                // No constructor runs, so field initializers and constructor logic are skipped;
                // fields missing from the JSON keep zero, false or null.
                return UNSAFE.allocateInstance(raw);
            } catch (Throwable t) {
                // Wrapped as IOException so the failure surfaces as a deserialization error that
                // names the class.
                throw new IOException("Constructor-less allocation failed for " + raw.getName(), t);
            }
        }
    }
}
