/*
 * String codes for whether an assistant is still employed or has left.
 */
package com.ixlatra.o2o.common.entity;

/**
 * 助教状态
 */
public interface AssistantStatus {
	public final static String OFF_WORK = "off-work";	// 助教离职
	public final static String WORKING = "working";		// 助教在职
}
