/* Stand-in for Huawei's task API (com.huawei.hmf.tasks, HMS Core): see Task. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
