/*
 * Holds static Android and Java helpers. They URL-encode a file name, copy public fields between
 * objects of one class, and check USB and root state by reading kernel and system paths. They also
 * broadcast a launcher shortcut request, convert numbers, serialize objects to bytes, write hex
 * and open the settings screen.
 */
package com.bradarix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;

/**
 * 
 * 通用工具包
 */
public final class Util {

	private static final String lowVerCheckUsb = "/sys/class/power_supply/";
	private static final String lowVerUsbState = "/online";
	private static final String highVerCheckUsb = "/sys/class/android_usb/android0/state";
	private static final String TAG = "Util";

	public static final int USB_CONNETCT = 1;
	public static final int USB_DIS_CONNETCT = 2;

	/**
	 * 对URL最后一段（文件名）进行编码
	 */
	public static String convertUrlEncode(String url) {
		if (url == null)
			return null;
		int index = url.lastIndexOf("/");
		String fileName = url.substring(index + 1);
		if (fileName == null)
			return null;
		return url.substring(0, index + 1) + URLEncoder.encode(fileName).replace("+", "%20");

	}

	/**
	 * 提供（相互赋值的）两个对象的Class必须完全一致 的前提下， 通过反射(Reflection)把source对象中的属性的值拷贝到target对象中去
	 * （仅拷贝target中为null或空字符串的公有属性）
	 * 
	 * @param target
	 * @param source
	 */
	@SuppressWarnings("rawtypes")
	public static void copyFieldsByReflection(final Object target,
			final Object source) {
		// Objects of different classes are left untouched, and getClass makes a null argument
		// throw.
		if (target.getClass().equals(source.getClass())) {

			Class clazz = target.getClass();
			// getFields returns only public fields, inherited ones included.
			Field[] fileds = clazz.getFields();
			try {
				for (Field filed : fileds) {
					Object sourceFiledValue = filed.get(source);
					if (sourceFiledValue != null) {
						// Only empty target values (null or "") are filled, so existing data in
						// target is kept.
						if (filed.get(target) == null
								|| filed.get(target).equals("")) {
							filed.set(target, sourceFiledValue);
						}
					}

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查usb是否连接
	 * 
	 */
	public static int checkConnUsb() {

		char[] buf = new char[1024];

		String usbStatus = "";

		// From API 14 the android_usb state file is read; "CONFIGURED" or "CONNECTED" count as
		// connected, and any other content counts as disconnected.
		if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
			try {
				File file = new File(highVerCheckUsb);
				FileReader fr = new FileReader(file);

				int len = fr.read(buf);

				fr.close();

				usbStatus = new String(buf, 0, len).trim();
				if ("CONFIGURED".equals(usbStatus)
						|| "CONNECTED".equals(usbStatus)) {
					return USB_CONNETCT;
				} else {
					return USB_DIS_CONNETCT;
				}
			} catch (IOException e) {
				// If that file cannot be read, the power_supply scan is tried instead.
				return checkUsbType(buf, usbStatus);
			}
		} else {
			return checkUsbType(buf, usbStatus);
		}
	}

	/**
	 * 通过power_supply下usb设备的online状态判断usb是否连接
	 * 
	 * @param buf
	 * @param usbStatus
	 * @return
	 */
	private static int checkUsbType(char[] buf, String usbStatus) {
		File pcUsbFile = new File(lowVerCheckUsb);

		File[] files = pcUsbFile.listFiles();

		// listFiles gives null when the directory is absent or unreadable, which leaves zero
		// entries and returns disconnected.
		int size = files == null ? 0 : files.length;

		for (int i = 0; i < size; i++) {
			String name = files[i].toString();
			if (name.indexOf("usb") != -1) {
				FileReader fr;
				try {
					File file = new File(name + lowVerUsbState);
					if (file.exists()) {
						fr = new FileReader(file);

						int len = fr.read(buf);
						fr.close();
						usbStatus = new String(buf, 0, len).trim();

						// The first usb entry whose online value is 1 decides connected, and any
						// other value keeps the scan going.
						if (Integer.parseInt(usbStatus) == 1) {
							return USB_CONNETCT;

						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}
		return USB_DIS_CONNETCT;
	}

	public static void createShortCut(Context context, String name,
			int resourceId, Class<?> desktop) {
		// The launcher receives this broadcast; "duplicate" false asks it not to add a second
		// shortcut with the same name.
		Intent shortCutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		/**
		 * 是否允许重复创建
		 */
		shortCutIntent.putExtra("duplicate", false);
		/**
		 * 快捷方式的名称
		 */
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		/**
		 * 快捷方式的图标
		 */
		Parcelable sourceIcon = ShortcutIconResource.fromContext(context,
				resourceId);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, sourceIcon);
		/**
		 * 快捷方式的动作
		 */
		Intent shortCutAction = new Intent(context, desktop);
		shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutAction);
		context.sendBroadcast(shortCutIntent);
	}

	// long转换功能
	public static int LongToInteger(long mLong) {
		Long l = mLong;
		// The value passes through its decimal string, so one outside int range, such as
		// 3000000000, makes parseInt throw NumberFormatException.
		return Integer.parseInt(l.toString());

	}

	public static long IntegerToLong(int mInteger) {
		return Long.parseLong(String.valueOf(mInteger));
	}

	public static byte[] ObjToByteA(Object obj) {
		byte[] bt = null;

		ByteArrayOutputStream bo = null;
		ObjectOutputStream oo = null;
		try {
			bo = new ByteArrayOutputStream();

			oo = new ObjectOutputStream(bo);
			// obj must be Serializable; otherwise writeObject throws an IOException, which is
			// caught, and null is returned.
			oo.writeObject(obj);
			oo.flush();
			// flush comes first so buffered object data reaches bo before its bytes are copied.
			bt = bo.toByteArray();

			oo.close();
			bo.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return bt;

	}

	public static Object ByteAToObj(byte[] aByte) {
		Object obj = null;
		ByteArrayInputStream bi = null;
		ObjectInputStream oi = null;
		try {

			bi = new ByteArrayInputStream(aByte);
			oi = new ObjectInputStream(bi);
			// A stream error or a class absent from the classpath is caught, and null is returned.
			obj = oi.readObject();

			oi.close();
			bi.close();

		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}

		return obj;

	}

	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF turns a negative byte into 0–255: -1 becomes "ff", then "FF". A
			// single digit is padded, so 10 gives "0A", and the result has two characters per
			// byte.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	public static boolean isRootCheckExistSu() {
		try {
			final String[] paths = new String[] { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/",
					"/vendor/bin/" };
			File file;
			for (String path : paths) {
				file = new File(path + "su");
				// Returns true at the first directory holding a file named su.
				if (file.exists()){
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static void SettingsActivity(Context context) {
		try {
			Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(mIntent);
		} catch (Exception e) {
			// Failure to open settings is only logged with its message, never passed to the
			// caller.
			MLog.i(TAG, e.getMessage());
		}

	}
}
