package com.lorvitro.view;

/**
 * 视图基本行为抽离
 * 
 */
public interface ViewBaseAction { 
	/** 视图打开动作 */
	public abstract void show();

	/** 视图关闭动作 */
	public abstract void hide();
}
