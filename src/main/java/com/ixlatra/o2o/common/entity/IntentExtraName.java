package com.ixlatra.o2o.common.entity;

//intent or extra key ,which used to put or get value through intent
public interface IntentExtraName {
    /**
     * Unlike the camelCase keys below, this one uses an underscore; senders and readers must use
     * the same constant.
     */
    String NOTIFICATION_ID = "notification_id";
    String ARRANGEMENT_ID = "arrangementId";
    String TEACHER_ID = "teacherId";
    String START_TIME = "startTime";
    String MESSAGE_KEY = "messageKey";
}
