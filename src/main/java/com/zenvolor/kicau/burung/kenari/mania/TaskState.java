/*
 * Only the constants are defined here. The enum keeps no order of transitions; the tasks and
 * managers decide those.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The state of a PlaylistCache or PlaylistExpander task. The playlist managers set CANCELLED from
 * the main thread while the task runs on their worker thread.
 */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
