package com.peldevik.dz.majiang;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the C++ game on the other side of JNI. It keeps what the Java side hands it,
 * for the start command and the tests to read; the game's own switch is a plain flag.
 */
public class JavaCallCpp {
	public static final List<String[]> contacts = new CopyOnWriteArrayList<String[]>();
	public static final List<Integer> updateStates = new CopyOnWriteArrayList<Integer>();
	public static final List<String[]> thirdUsers = new CopyOnWriteArrayList<String[]>();
	public static volatile boolean accelerometerEnable = false;
	public static volatile int shakes = 0;
	public static volatile int headUploads = 0;

	public static void clearContact() {
		contacts.clear();
	}

	public static void pushContact(String name, String number) {
		contacts.add(new String[] { name, number });
	}

	public static boolean getAccelerometerEnable() {
		return accelerometerEnable;
	}

	public static void setHasAccelerometer() {
		shakes++;
	}

	public static void updateState(int state) {
		updateStates.add(state);
	}

	public static void uploadHeadFinish() {
		headUploads++;
	}

	public static void onThirdUserInfo(String openId, String nickName, int sex, String headUrl, String loginType) {
		thirdUsers.add(new String[] { openId, nickName, String.valueOf(sex), headUrl, loginType });
	}
}
