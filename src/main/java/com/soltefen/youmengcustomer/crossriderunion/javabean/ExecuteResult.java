/*
 * Wraps a success flag behind a private constructor, so results are made only through factory
 * methods; fails() yields one whose flag is false.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 操作结果
 */
public class ExecuteResult {
    private boolean success;//是否成功

    private ExecuteResult(boolean success) {
        this.success = success;
    }

    /**
     * 失败的结果
     */
    public static ExecuteResult fails() {
        return new ExecuteResult(false);
    }
}
