package com.galsario.codec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Responsible for selecting suitable format
 * by the ordered {@link FormatSource} provided
 */
public class FormatPipeline<T> {
    private final static Logger log = LoggerFactory.getLogger("ST-Codec");
    private final LinkedList<FormatSource<T>> providers = new LinkedList<>();

    public FormatSource<T> first() {
        return providers.getFirst();
    }

    public FormatSource<T> last() {
        return providers.getLast();
    }

    public FormatPipeline<T> addProvider(@NonNull FormatSource<T> provider) {
        providers.add(provider);
        return this;
    }

    public FormatPipeline<T> removeProvider(@NonNull FormatSource<T> provider) {
        providers.remove(provider);
        return this;
    }

    public T select(@NonNull FormatConfigurer<T> configurer) {
        return select(configurer, false);
    }

    public T select(@NonNull FormatConfigurer<T> configurer, boolean reverse) {
        Iterator<FormatSource<T>> it = (reverse) ? providers.descendingIterator() : providers.iterator();
        while (it.hasNext()) {
            FormatSource<T> obj = it.next();
            try {
                T value = obj.get();
                if (configurer.matches(value)) {
                    return value;
                }
            } catch (Exception e) {
                log.warn("failed to setup - {}", e.getMessage());
            }
        }
        return null;
    }

    public interface FormatConfigurer<T> {
        boolean matches(T obj) throws Exception;
    }

    public interface FormatSource<T> {
        T get();
        /*
         * Helper class to chain or transform current FormatSource
         */
        abstract class FormatStep<T> implements FormatSource<T> {
            private final FormatSource<T> upstream;

            public FormatStep() {
                this(null);
            }

            public FormatStep(FormatSource<T> upstream) {
                this.upstream = upstream;
            }

            /*
             * Use {@link @FormatSource#get} of upstream passed in constructor
             * then {@link @FormatSource#transform} it to return
             */
            @Override
            public T get() {
                T obj = (null != upstream) ? upstream.get() : null;
                return transform(obj);
            }

            /*
             * Do transform it here.
             *
             * The value to be transformed is null
             * when no upstream provided to {@link FormatStep} constructor
             */
            public abstract T transform(@Nullable T obj);
        };
    }
}
