/*
 * Callback for one step of the tab highlight slide, run repeatedly by the layout's loop.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.Layout;

public interface SlidForward {
	/**
	 * @Description: 滑动方向
	 **/
	public void slidForward();
}
