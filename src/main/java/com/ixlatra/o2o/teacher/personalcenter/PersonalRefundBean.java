/*
 * Mirrors the nested withdrawal reply, in which data.results holds the withdrawable income and two
 * lesson lists. Each level is a non-static inner class, so an instance can only be made through an
 * instance of the class around it, as in bean.new Data(). A field the reply leaves out keeps its
 * Java default, 0 for the ints and null for the strings and lists, so callers check getData,
 * getResults and both lists before reading them.
 */
package com.ixlatra.o2o.teacher.personalcenter;

import java.util.List;

/**
 * 提现信息解析实体类，由 fastjson 从 getWithdrawals 的回复解析；时间按收到的字符串显示
 */
public class PersonalRefundBean {

    /**
     * Top of the tree; null when the reply has no data object.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Only wraps results; with no results in the reply, getResults returns null.
     */
    public class Data {

        private Results results;

        public Results getResults() {
            return results;
        }

        public void setResults(Results results) {
            this.results = results;
        }

        public class Results {

            private int income;//可提现金额
            private List<Lesson> lesson;//申诉期内的课程
            private List<Appeals> appeals;//正在申诉中的课程

            public int getIncome() {
                return income;
            }

            public void setIncome(int income) {
                this.income = income;
            }

            public List<Lesson> getLesson() {
                return lesson;
            }

            public void setLesson(List<Lesson> lesson) {
                this.lesson = lesson;
            }

            public List<Appeals> getAppeals() {
                return appeals;
            }

            public void setAppeals(List<Appeals> appeals) {
                this.appeals = appeals;
            }

            /**
             * 列表中的分组标题
             */
            public class ViewTitle {

                /**
                 * Null until setName is called; nothing else in this class fills it.
                 */
                private String name;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }

            /**
             * Entry of the lesson list; it matches Appeals except that it carries actualEndTime
             * where Appeals carries createdTime.
             */
            public class Lesson {

                private String studentName;
                private String scheduledStartTime;
                private String actualEndTime;
                /**
                 * A missing transPrice reads as 0, which looks the same as a real zero price.
                 */
                private int transPrice;

                public String getStudentName() {
                    return studentName;
                }

                public void setStudentName(String studentName) {
                    this.studentName = studentName;
                }

                public String getScheduledStartTime() {
                    return scheduledStartTime;
                }

                public void setScheduledStartTime(String scheduledStartTime) {
                    this.scheduledStartTime = scheduledStartTime;
                }

                public String getActualEndTime() {
                    return actualEndTime;
                }

                public void setActualEndTime(String actualEndTime) {
                    this.actualEndTime = actualEndTime;
                }

                public int getTransPrice() {
                    return transPrice;
                }

                public void setTransPrice(int transPrice) {
                    this.transPrice = transPrice;
                }
            }

            /**
             * Entry of the appeals list, with createdTime in place of an end time.
             */
            public class Appeals {

                private String studentName;
                private String scheduledStartTime;
                private String createdTime;
                /**
                 * As with Lesson's transPrice, this is 0 both when absent and when truly zero.
                 */
                private int transPrice;

                public String getStudentName() {
                    return studentName;
                }

                public void setStudentName(String studentName) {
                    this.studentName = studentName;
                }

                public String getScheduledStartTime() {
                    return scheduledStartTime;
                }

                public void setScheduledStartTime(String scheduledStartTime) {
                    this.scheduledStartTime = scheduledStartTime;
                }

                public String getCreatedTime() {
                    return createdTime;
                }

                public void setCreatedTime(String createdTime) {
                    this.createdTime = createdTime;
                }

                public int getTransPrice() {
                    return transPrice;
                }

                public void setTransPrice(int transPrice) {
                    this.transPrice = transPrice;
                }
            }
        }
    }
}
