/* Stand-in for the maker's HandlerMessenger library class: builds a Message and sends it on a Handler. */
package com.common.util;

import android.os.Handler;

public final class HandlerMessenger {

	public static void sendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendMessage(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public static void sendEmptyMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	public static void sendMessageWithArg(Handler handler, int what, int arg1) {
		handler.sendMessage(handler.obtainMessage(what, arg1, 0));
	}

	public static void sendMessageWithObject(Handler handler, int what, Object obj) {
		sendMessage(handler, what, obj);
	}
}
