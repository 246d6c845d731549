/*
 * Holds the JSON key names used when reading server replies in the personal-center code, as
 * constants in an interface so callers write PersonalJsonTag.NAME and so on. Each value must match
 * the server's field name exactly.
 */
package com.ixlatra.o2o.teacher.personalcenter;

public interface PersonalJsonTag {
    String PROFILE = "profile";

    String COURSES = "courses";
    String COURSE = "course";
    String NAME = "name";
    String GENDER = "gender";

    String WEEKDAY = "dayOfWeek";
    String STARTIME = "hourOfDayStart";
    String ENDTIME = "hourOfDayEnd";
    String TEACHERSTUDENT = "teacherStudent";
    String REQUESTINFO = "requesterInformation";
    String RECRIVEPARAMS = "receivedParams";

    String PHONE = "phone";
    String TEACH_LEVEL = "level";
    String TEACH_TYPE = "teachingType";
    String GRADE = "grade";
    String TEACHING_AGE = "teachingAge";
    String PIC_URL = "avatar";
    String TEACHER = "teacher";
    String TYPE = "type";
    String TIMERANGEID = "timeRangeId";
    String ID = "id";
    String TIMEAVAILABLE = "isAvailable";
    String LESSON = "lesson";

    /**
     * TOTAL and RESULTS drive account-log paging in PersonalInfoSet.addAccoutLogInfo; RESULTS is
     * also read as an object in updateAccountSum.
     */
    String TOTAL = "total";
    String RESULTS = "results";
    String TRADINGTYPE = "tradingType";
    String LEVEL_DESC = "description";
    String LEVEL_IMAGE_URL = "image_url";

    String PRICE = "price";
    String TRANSPRICE = "transPrice";
    String CREATETIE = "createdDate";

    String TEACHER_IDENTIFY = "teachingIdentity";
    String INCOME = "income";
}
