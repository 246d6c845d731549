/*
 * Integer codes for an arrangement's operation type, with 0 meaning invalid.
 */
package com.ixlatra.o2o.common.entity;

/**
 * 约课记录类型
 */
public interface ArrangementType {
    int INVALID = 0;
    int SEARCH = 1;     // 操作类型:搜索
    int PICKING = 2;    // 操作类型:选取
}
