/*
 * Callbacks that a host activity implements so its fragments can set the title and the top-right
 * button.
 */
package com.ixlatra.o2o.teacher.mywallet;

import android.os.Bundle;

public interface OnPageChangeListener
{
	/**
	 * 设置Title的状态
	 */
	public void setTitleState(Bundle bd);

	/**
	 * 设置右上方按钮不同状态以及点击内容
	 */
	public void setRightButtonState(String tag);
}
