/*
 * Holds the app's own permission name, shaped like Android's Manifest.permission.
 */
package com.fenrorel.jinchanggjj;

/**
 * 定义自己App的权限
 */
public final class Manifest {

	public static final class permission {
		/** 接收透传消息的权限 */
		public static final String JPUSH_MESSAGE = "com.fenrorel.jinchanggjj.permission.JPUSH_MESSAGE";
	}

}
