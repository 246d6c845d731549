/*
 * String names for broadcast events: instant-message delivery, course status changes,
 * teacher-search progress, teacher-count refresh, and login and logout. The values mix snake_case
 * and camelCase, so code that compares them must use these constants rather than retyped text.
 */
package com.ixlatra.o2o.common.entity;

/**
 * 广播事件
 */
public interface BroadcastAction {
	public final static String AVIM_PREFIX = "avim_";						// 即时消息广播事件监听前缀
	public final static String AVIM_MESSAGE_CONTENT = "msgContent";			// 即时消息广播事件类型
    public final static String COURSE_STATUS_CHANGED = "course_status_changed";
    public final static String FIND_TEACHER_DISPATCH = "find_teacher_dispatch";
    public final static String FIND_TEACHER_PICK = "find_teacher_pick";
    public final static String FIND_TEACHER_SUCCESS = "find_teacher_success";
    public final static String FIND_TEACHER_CANCEL = "find_teacher_cancel";
    public final static String REFRESH_TEACHER_COUNT = "refreshTeacherCount";
    public final static String LOG_IN = "login";
    public final static String LOG_OUT = "logout";
}
