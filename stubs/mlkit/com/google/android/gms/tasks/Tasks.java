// Compile-only stand-in for the Play services task helpers (not served here).
package com.google.android.gms.tasks;

public final class Tasks {
    public static <T> T await(Task<T> task) {
        throw new UnsupportedOperationException("compile-only ML Kit stand-in");
    }
}
