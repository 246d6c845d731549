/*
 * Lesson-scope message that adds a lesson id and a status code derived from the message type;
 * O2OAVIMMessage.fromJSON creates it for lesson-scope JSON.
 */
package com.ixlatra.o2o.common.entity;

import org.json.JSONObject;

public class LessonAVIMMessage extends O2OAVIMMessage {
    public static final String TYPE_NEW = "new";
    public static final String TYPE_START = "start";
    public static final String TYPE_END = "end";
    public static final String TYPE_CANCEL = "cancel";

    private String type = "";
    private int lessonId;
    private int typeId;

    /**
     * Scope is fixed to lesson, and typeId is not derived here, so it stays 0 whatever the type.
     */
    public LessonAVIMMessage(String type, String data, long time, int lessonId, String push) {
        super(SCOPE_LESSON, type, data, time, push);

        this.lessonId = lessonId;
        this.type = type;
    }

    /**
     * Takes the lesson id from the generic id key. A null object leaves lessonId and typeId at 0
     * and type empty, and any type other than end or cancel also keeps typeId at 0.
     */
    public LessonAVIMMessage(JSONObject jsonData) {
        super(jsonData);
        if (null != jsonData) {
            this.lessonId = jsonData.optInt(JToken.TOKEN_ID);
            type = jsonData.optString(JToken.TOKEN_TYPE);
            // new and start messages leave typeId at 0
            if (!TYPE_NEW.equals(type) && !TYPE_START.equals(type)) {
                if (TYPE_END.equals(type)) {
                    typeId = CourseDetailEntry.COURSE_STATUS_FINISHED;
                } else if (TYPE_CANCEL.equals(type)) {
                    typeId = CourseDetailEntry.COURSE_STATUS_CANCELLED;
                }
            }
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public int getLessonId() {
        return lessonId;
    }
}
