/*
 * Holds the start-time choices that the schedule screen offers; the screen fills each entry with
 * an HH:mm label and its epoch milliseconds. StartTimeInfo is an inner class, so each entry must
 * be created through a bean instance.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import java.util.List;

public class StartTimeBean {

	private List<StartTimeInfo> timeInfos;

	public List<StartTimeInfo> getTimeInfos() {
		return timeInfos;
	}

	public void setTimeInfos(List<StartTimeInfo> timeInfos) {
		this.timeInfos = timeInfos;
	}
	
	public class StartTimeInfo{
		
		private long startTimeLong;
		private String name;
		
		
		public long getStartTimeLong() {
			return startTimeLong;
		}
		
		public void setStartTimeLong(long startTimeLong) {
			this.startTimeLong = startTimeLong;
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
	}

}
