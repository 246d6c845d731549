/*
 * Process-wide singleton caching the schedule-course options bean, so AddressOptionActivity can
 * reuse a successful reply instead of requesting it again.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

/**
 * 排课模型类
 *
 */

public class ScheduleCourseModel {

    private ScheduleCourseOptionsBean optionsBean;//排课选项解析实体类

    private static ScheduleCourseModel instance = null;

    private ScheduleCourseModel() {

    }

    public static synchronized ScheduleCourseModel getInstance() {
        if (instance == null) {
            instance = new ScheduleCourseModel();
        }
        return instance;
    }

    public ScheduleCourseOptionsBean getOptionsBean() {
        return optionsBean;
    }

    public void setOptionsBean(ScheduleCourseOptionsBean optionsBean) {
        this.optionsBean = optionsBean;
    }
}
