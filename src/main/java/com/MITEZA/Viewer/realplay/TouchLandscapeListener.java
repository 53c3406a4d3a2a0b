/*
 * Single no-argument callback that implementers supply for this event.
 */
package com.MITEZA.Viewer.realplay;

/**
 * 预览模块的双击全屏事件监听器
 */
public interface TouchLandscapeListener {
	public void onTouchLandscape();
}
