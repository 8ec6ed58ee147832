/*
 * Exposes methods that pages in GameWebView call through the android object: saveInfo stores the
 * user's id, name and password digest with LocalDataManager, and isload reports whether a package
 * name is in CenterVariable.localPackage.
 */
package com.jalvato.gamecenter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;

import com.jalvato.cache.CenterVariable;
import com.jalvato.util.Base64;
import com.jalvato.util.LocalDataManager;

/**
 * 
 * JavaScriptinterface 提供与js交互方法类
 */
public class JavaScriptinterface {

	private Context context;

	/**
	 * JavaScriptinterface
	 * 
	 * @param context
	 */
	public JavaScriptinterface(Context context) {
		this.context = context;
	}

	/**
	 * saveInfo
	 * 
	 * @param uId
	 * @param uName
	 * @param uPwd
	 *            void
	 */
	public void saveInfo(String uId, String uName, String uPwd) {
		// An empty argument leaves the stored value unchanged, so a partial call keeps the fields
		// saved earlier.
		if (!"".equals(uId)) {
			LocalDataManager.putValue("uid", uId);
		}
		if (!"".equals(uName)) {
			LocalDataManager.putValue("username", uName);
		}
		if (!uPwd.equals("")) {
			// Base64解码后只存储SHA-256摘要, 不存明文
			byte[] bs = Base64.decode(uPwd.getBytes());
			try {
				byte[] digest = MessageDigest.getInstance("SHA-256").digest(bs);
				// Signum 1 makes BigInteger treat the digest as positive, and %064x puts back the
				// leading zeros BigInteger drops, so the result is always 64 lowercase hex digits.
				LocalDataManager.putValue("password",
						String.format("%064x", new BigInteger(1, digest)));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * isload:(判断APK是否已经加载到机子上)
	 * 
	 * @param packageName
	 * @return "1" 已加载, "0" 未加载
	 */
	public String isload(String packageName) {
		// A linear scan returns "1" on the first exact match and "0" otherwise, including when the
		// list is empty.
		String s = "0";
		for (int i = 0; i < CenterVariable.localPackage.size(); i++) {
			if (CenterVariable.localPackage.get(i).equals(packageName)) {
				s = "1";
				break;
			}
		}
		return s;
	}
}
