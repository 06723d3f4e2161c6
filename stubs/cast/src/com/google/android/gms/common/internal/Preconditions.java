// Stand-in for Google Play services' Preconditions (the check the Cast callers make).
package com.google.android.gms.common.internal;

import android.os.Looper;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkMainThread(String errorMessage) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException(errorMessage);
    }
}
