/*
 * Produces a random serial: a UUID string with its hyphens stripped, leaving 32 hex characters.
 */
package org.cocos2dx.DragonSlayer;

import java.util.UUID;

public class OrderUtil {
	public static String makeSerial() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
