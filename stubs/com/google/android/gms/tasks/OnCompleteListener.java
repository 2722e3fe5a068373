// Stand-in for com.google.android.gms.tasks.OnCompleteListener: told when a Task finishes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
