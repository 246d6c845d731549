/*
 * Mirrors a reply of time slots: status and message at the top, then data.results, a list of slots
 * that each have a start and an end. The levels are non-static inner classes, so each is made
 * through an instance of the class around it. A missing data or results stays null rather than
 * empty.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import java.util.List;

/**
 * 可排课时间段解析实体类，由 fastjson 从 lesson/time 的回复解析
 */
public class GetCourseTimeBean {

    private int status;
    private String message;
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

    public class Data {

        private List<Result> results;

        public List<Result> getResults() {
            return results;
        }

        public void setResults(List<Result> results) {
            this.results = results;
        }

        public class Result {

            /**
             * These are longs, so values above 2147483647 fit; nothing here checks that start
             * comes before end.
             */
            private long start;//开始时间
            private long end;//结束时间

            public long getStart() {
                return start;
            }

            public void setStart(long start) {
                this.start = start;
            }

            public long getEnd() {
                return end;
            }

            public void setEnd(long end) {
                this.end = end;
            }
        }
    }
}
