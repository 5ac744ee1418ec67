/*
 * A two-valued outcome of a background task.
 */
package com.app.pokktsdk.enums;

/**
 * Decides which TaskCallback method a task result goes to.
 */
public enum TaskResultType {
    TASK_RESULT_SUCCESS,
    TASK_RESULT_FAILURE
}
