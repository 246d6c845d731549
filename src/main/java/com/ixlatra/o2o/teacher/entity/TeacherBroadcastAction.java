/*
 * Defines teacher-specific action string constants on top of the shared broadcast action set.
 */
package com.ixlatra.o2o.teacher.entity;

import com.ixlatra.o2o.common.entity.BroadcastAction;

public interface TeacherBroadcastAction extends BroadcastAction {
    public static final String ADD_CLASS = "teacher_add_class";

    public static final String LESSON_END = "teacher_lesson_end";
}
