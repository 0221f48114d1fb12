package org.cocos2dx.DragonSlayer;

import java.util.UUID;

public class OrderUtil {
	public static String makeSerial() {
		UUID guid = UUID.randomUUID();
		String str = guid.toString();
		return str.replace("-", "".trim()).toString();
	}
}
