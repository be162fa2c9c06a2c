/*
 * The factory and the constructor both ignore their arguments. Every caller therefore shares one
 * stateless instance, created when the class loads.
 */
package com.google.android.gms.internal.stats;

import annotation.MaybeNull;

import java.io.Closeable;

/**
 * No-op closeable; zza always returns the shared instance.
 */
public final class zzb implements Closeable {
    private static final zzb zza = new zzb(false, null);
    @Override
    public final void close() {
    }

    private zzb(boolean enabled, @MaybeNull zzd options) {
    }

    public static zzb zza(boolean enabled, @MaybeNull zzc options) {
        return zza;
    }
}
