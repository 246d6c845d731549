/*
 * Mirrors the reply that fills the scheduling choices: status and message, then data with the
 * students, the teaching locations on offer as a two-level tree, one default location and the
 * often-used ones. Every class implements Serializable, so the whole parsed bean can pass through
 * Java serialization, as into an Intent extra. Fields the reply leaves out keep their Java
 * defaults, 0 or null.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import java.io.Serializable;
import java.util.List;

/**
 * 排课选项解析实体类，由 fastjson 从 lesson/options 的回复解析
 */
public class ScheduleCourseOptionsBean implements Serializable {

    /**
     * status and message come straight from the reply; nothing here interprets the status value.
     */
    private int status;
    private String message;
    /**
     * Null when the reply carries no data object; check it before reading any list.
     */
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class keeps a hidden reference to its enclosing object, and Java
     * serialization writes that object too. This works only because each enclosing class here is
     * also Serializable, so removing Serializable from an outer class breaks serialization of
     * every class inside it.
     */
    public class Data implements Serializable {

        /**
         * Null, not empty, when the reply has no students field.
         */
        private List<Student> students;
        /**
         * Only this location field is nested two levels; the default and often-used locations are
         * flat.
         */
        private List<Location> availableTeachingLocations;
        private DefaultLocation defaultTeachingLocation;
        private List<OftenUsedLocation> oftenUsedTeachingLocations;

        public List<Student> getStudents() {
            return students;
        }

        public void setStudents(List<Student> students) {
            this.students = students;
        }

        public List<Location> getAvailableTeachingLocations() {
            return availableTeachingLocations;
        }

        public void setAvailableTeachingLocations(List<Location> availableTeachingLocations) {
            this.availableTeachingLocations = availableTeachingLocations;
        }

        public DefaultLocation getDefaultTeachingLocation() {
            return defaultTeachingLocation;
        }

        public void setDefaultTeachingLocation(DefaultLocation defaultTeachingLocation) {
            this.defaultTeachingLocation = defaultTeachingLocation;
        }

        public List<OftenUsedLocation> getOftenUsedTeachingLocations() {
            return oftenUsedTeachingLocations;
        }

        public void setOftenUsedTeachingLocations(List<OftenUsedLocation> oftenUsedTeachingLocations) {
            this.oftenUsedTeachingLocations = oftenUsedTeachingLocations;
        }

        public class Student implements Serializable {

            private int studentId;
            /**
             * studentId and teacherStudentId are separate ints; CreateLessonParams has a field
             * with the same name, teacherStudentId, held there as a String.
             */
            private int teacherStudentId;
            private String studentName;
            private String gradeName;
            private String courseName;
            private int lessonPrice;
            /**
             * lessonPrice and balance read 0 when absent, which looks the same as a real zero.
             */
            private int balance;
            /**
             * Held as a number, so a phone kept here has no leading zero, spaces or '+' sign; the
             * long type allows values above 2147483647.
             */
            private long parentPhone;

            public int getStudentId() {
                return studentId;
            }

            public void setStudentId(int studentId) {
                this.studentId = studentId;
            }

            public int getTeacherStudentId() {
                return teacherStudentId;
            }

            public void setTeacherStudentId(int teacherStudentId) {
                this.teacherStudentId = teacherStudentId;
            }

            public String getStudentName() {
                return studentName;
            }

            public void setStudentName(String studentName) {
                this.studentName = studentName;
            }

            public String getGradeName() {
                return gradeName;
            }

            public void setGradeName(String gradeName) {
                this.gradeName = gradeName;
            }

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }

            public int getLessonPrice() {
                return lessonPrice;
            }

            public void setLessonPrice(int lessonPrice) {
                this.lessonPrice = lessonPrice;
            }

            public int getBalance() {
                return balance;
            }

            public void setBalance(int balance) {
                this.balance = balance;
            }

            public long getParentPhone() {
                return parentPhone;
            }

            public void setParentPhone(long parentPhone) {
                this.parentPhone = parentPhone;
            }
        }

        /**
         * A node on the top level of the location tree; children holds the schools below it and is
         * null for a node that has none.
         */
        public class Location implements Serializable {

            /**
             * An id missing from the reply reads as 0.
             */
            private int id;
            private String name;
            private String parentName;
            private List<Children> children;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getParentName() {
                return parentName;
            }

            public void setParentName(String parentName) {
                this.parentName = parentName;
            }

            public List<Children> getChildren() {
                return children;
            }

            public void setChildren(List<Children> children) {
                this.children = children;
            }

            /**
             * A school entry under a Location, with its own id, the school name and a location
             * string.
             */
            public class Children implements Serializable {

                private int id;
                private String schoolName;
                private String schoolLocation;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getSchoolName() {
                    return schoolName;
                }

                public void setSchoolName(String schoolName) {
                    this.schoolName = schoolName;
                }

                public String getSchoolLocation() {
                    return schoolLocation;
                }

                public void setSchoolLocation(String schoolLocation) {
                    this.schoolLocation = schoolLocation;
                }
            }
        }

        /**
         * One object rather than a list, with only id and name, so it has no parentName or
         * children and cannot stand in for a Location.
         */
        public class DefaultLocation implements Serializable {

            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Has the same id, name and parentName as a Location but no children, so it names one
         * place without its sub-entries.
         */
        public class OftenUsedLocation implements Serializable {

            private int id;
            private String name;
            private String parentName;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getParentName() {
                return parentName;
            }

            public void setParentName(String parentName) {
                this.parentName = parentName;
            }
        }
    }
}
