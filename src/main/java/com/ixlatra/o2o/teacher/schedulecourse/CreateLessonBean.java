/*
 * Holds the status code and message of the reply to a scheduling request; an absent status reads
 * as 0 and an absent message as null.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

/**
 * 排课结果解析实体类
 */
public class CreateLessonBean {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
