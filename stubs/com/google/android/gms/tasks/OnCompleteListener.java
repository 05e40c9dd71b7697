/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener).
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
