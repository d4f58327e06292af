// Compile-only stand-in for the Play services task type that ML Kit returns (not served here).
package com.google.android.gms.tasks;

public abstract class Task<T> {
}
