/* Stand-in for Huawei's task API (com.huawei.hmf.tasks, HMS Core): see Task. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
