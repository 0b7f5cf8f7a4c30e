/*
 * Holds one shared instance, created lazily by a nested holder class, that passes the module's
 * handler to the broadcast receiver; readResolve makes deserialization return that same instance.
 */
package org.dorrobex.rtsp;

import java.io.Serializable;

public class RtspPlaySingleton implements Serializable{
	private static final long serialVersionUID = 1L;
	private RtspModule.MyHandler handler = null;
	public static RtspPlaySingleton getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private RtspPlaySingleton() {
	}

	private Object readResolve() {
		return getInstance();
	}

	public RtspModule.MyHandler getHandler() {
		return handler;
	}

	public void setHandler(RtspModule.MyHandler handler) {
		this.handler = handler;
	}

	private static class SingletonHolder{
		static final RtspPlaySingleton INSTANCE = new RtspPlaySingleton();
	}
}
