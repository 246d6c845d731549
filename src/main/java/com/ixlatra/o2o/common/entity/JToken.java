/*
 * Collects JSON field names as interface constants, which are implicitly public, static and final;
 * the entity classes pass them to JSONObject lookups and to CommonUtils.getJSONString. Each value
 * must match the payload key exactly, including case, because a misspelt key makes optInt return 0
 * and optString return an empty string instead of failing.
 */
package com.ixlatra.o2o.common.entity;

public interface JToken {
    String TOKEN_ERROR_CODE = "errorCode";
    String TOKEN_DATA = "data";
    String TOKEN_TOP_EDUCATION_EXPERIENCE = "topEducationExperience";
    String TOKEN_TEACHING_START_YEAR = "teachingStartYear";
    String TOKEN_OPTIONS = "options";
    /**
     * Student reads grade as a nested object with optJSONObject, not as a string.
     */
    String TOKEN_GRADE = "grade";
    String TOKEN_GRADE_ID = "gradeId";
    String TOKEN_GRADE_NAME = "gradeName";
    String TOKEN_COUNT = "count";
    String TOKEN_RATING = "rating";
    String TOKEN_TEACHER_LEVEL = "teacherLevel";
    String TOKEN_TEACHER_REQUIREMENT = "teacherRequirement";
    String TOKEN_GENDER = "gender";
    /**
     * Singular and plural keys are distinct, so picking the wrong one reads nothing.
     */
    String TOKEN_RESULT = "result";
    String TOKEN_RESULTS = "results";
    String TOKEN_STATUS = "status";
    String TOKEN_ASSISTANTSTATUS = "assistantStatus";
    String TOKEN_CHILDREN = "children";
    String TOKEN_SCHOOL = "school";
    String TOKEN_TIME_RANGE = "timeRange";
    String TOKEN_ARRANGEMENT_OPTIONS = "arrangementOptions";
    String TOKEN_HEADER = "header";
    String TOKEN_ARRANGEMENT_ID = "arrangementId";
    /**
     * Parent, Student and Teacher all read their display name from this key, and each toString
     * returns it.
     */
    String TOKEN_NAME = "name";
    String TOKEN_DETAIL = "detail";

    String TOKEN_HOME_ADDRESS = "homeAddress";
    String TOKEN_DEFAULT_TEACHING_LOCATION = "defaultTeachingLocation";
    String TOKEN_DISTRICTS = "districts";

    String TOKEN_GROUP = "group";

    String TOKEN_ACTION = "action";
    String TOKEN_INFO = "info";
    String TOKEN_GRADES = "grades";

    String TOKEN_GRADE_COURSES = "gradeCourses";
    String TOKEN_COURSE = "course";

    String TOKEN_COURSES = "courses";

    String TOKEN_LEVELS = "levels";
    String TOKEN_LEVEL_NAME = "levelName";
    String TOKEN_DESCRIPTION = "description";
    String TOKEN_TEACHER_TYPE = "teacherType";
    String TOKEN_TEACHER_PIC = "teacherPic";

    /**
     * O2OAVIMMessage reads time with optLong, so a missing or non-numeric value gives 0.
     */
    String TOKEN_TIME = "time";


    String TOKEN_TEACHERS = "teachers";

    String TOKEN_ARRANGEMENTS = "arrangements";

    String TOKEN_LAST_LESSON_TIME = "lastLessonTime";


    String TOKEN_CAN_APPEAL = "canAppeal";

    String TOKEN_MESSAGE_KEY = "messageKey";

    String TOKEN_COURSE_ID = "courseId";

    String TOKEN_COURSE_NAME = "courseName";

    String TOKEN_COURSE_FULL_NAME = "courseFullName";

    String TOKEN_STUDENT = "student";


    String TOKEN_ARRANGEMENT = "arrangement";

    String TOKEN_FULL_NAME = "fullName";

    String TOKEN_TEACH_AGE = "teachAge";

    String TOKEN_TEACHER_NAME = "teacherName";


    String TOKEN_SCHEDULEDSTARTTIME = "scheduledStartTime";

    String TOKEN_SCHEDULEDENDTIME = "scheduledEndTime";


    String TOKEN_LOCKED = "locked";

    String TOKEN_GRADE_GROUP_NAME = "gradeGroupName";

    String TOKEN_GRADE_GROUP = "gradeGroup";

    String TOKEN_TEACHING_CASES = "teachingCases";

    String TOKEN_CHARACTERISTIC = "characteristic";

    String TOKEN_TEACHER = "teacher";


    /**
     * Fills Student.mAvatarUrl and Teacher.mAvatarUrl, whose field names differ from the key.
     */
    String TOKEN_AVATAR = "avatar";

    String TOKEN_OFTEN_USED_TEACHING_LOCATIONS = "oftenUsedTeachingLocations";

    String TOKEN_COMMENTS = "comments";

    String TOKEN_COMMENT_DATE = "commentDate";

    String TOKEN_TEACHING_IDENTITY = "teachingIdentity";

    String TOKEN_ASSISTANT = "assistant";

    /**
     * The constant name and its value differ: TOKEN_DURATION reads the key timeDuration.
     */
    String TOKEN_DURATION = "timeDuration";

    String TOKEN_STUDENT_NAME = "studentName";


    String TOKEN_LOCATION = "location";

    String TOKEN_TEACHER_COUNT = "teacherCount";

    String TOKEN_TIME_RANGES = "timeRanges";


    String TOKEN_DAY_OF_WEEK = "dayOfWeek";


    String TOKEN_AVAILABLE_TIME = "availableTime";

    String TOKEN_IS_NEW = "isNew";

    String TOKEN_CREATE_TIME = "createTime";


    String TOKEN_START_TIME = "startTime";


    String TOKEN_ASSISTANT_NAME = "assistantName";

    String TOKEN_MAJOR = "major";

    /**
     * Parent, Student and Teacher read id with optInt, and LessonAVIMMessage reads it as the
     * lesson id, so a missing id yields 0.
     */
    String TOKEN_ID = "id";

    String TOKEN_TEACHER_COMMENT = "teacherComment";

    String TOKEN_PAYMENT = "payment";

    String TOKEN_PRICE = "price";
    String TOKEN_USER = "user";

    String TOKEN_COLLEGE = "college";
    String TOKEN_ACCEPTED_SIZE = "acceptedSize";
    String TOKEN_LEARNING_GOAL = "learningGoal";
    String TOKEN_LESSON = "lesson";

    String TOKEN_IS_STUDENT_COMMENT_SET = "isStudentCommentSet";
    String TOKEN_IS_TEACHER_COMMENT_SET = "isTeacherCommentSet";
    String TOKEN_IS_NEW_STUDENT = "isNewStudent";
    String TOKEN_GET_PAID = "getPaid";

    String TOKEN_ISFINATA = "isFinalTa";

    String TOKEN_FINAL_TEACHER_ID = "finalTeacherId";
    String TOKEN_GRADE_COURSE = "gradeCourse";

    /**
     * O2OAVIMMessage.fromJSON picks the message class from scope: arrangement, lesson, or the base
     * class for anything else.
     */
    String TOKEN_SCOPE = "scope";

    /**
     * O2OAVIMMessage reads type, and LessonAVIMMessage reads it again and maps end and cancel to
     * course status codes.
     */
    String TOKEN_TYPE = "type";

    String TOKEN_TAG = "tag";

    /**
     * Same string as IntentExtraName.TEACHER_ID, but the two constants are separate, so changing
     * one does not change the other.
     */
    String TOKEN_TEACHER_ID = "teacherId";
    String TOKEN_SCHOOL_NAME = "schoolName";

    String TOKEN_LEVEL_TEMPLATES = "levelTemplates";
    String TOKEN_TEMPLATE = "template";
    String TOKEN_SCHOOL_LOCATION = "schoolLocation";

    String TOKEN_USER_RATING = "userRating";
    String TOKEN_USER_COMMENT = "userComment";

    String TOKEN_PARENT = "parent";

    String TOKEN_PHONE = "phone";
    String TOKEN_PARENT_NAME = "parentName";

    /**
     * push, like data, is copied as a string into O2OAVIMMessage.
     */
    String TOKEN_PUSH = "push";

    String TOKEN_LEVEL_IMAGE_URL = "levelImageUrl";

    String TOKEN_PRICE_DESCRIPTION = "priceDescription";

    String TOKEN_STUDENTCOURSEDETAILLIST = "studentCourseDetailList";

    String TOKEN_WITH_OPTIONS_ARRANGEMENTS = "withOptionsArrangements";
    String TOKEN_WITH_TEACHER_ARRANGEMENTS = "withTeacherArrangements";
    String TOKEN_LESSON_INFO = "lessonInfo";
}
