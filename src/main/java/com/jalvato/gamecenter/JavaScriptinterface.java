package com.jalvato.gamecenter;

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
		if (!"".equals(uId)) {
			LocalDataManager.putValue("uid", uId);
		}
		if (!"".equals(uName)) {
			LocalDataManager.putValue("username", uName);
		}
		if (!uPwd.equals("")) {
			// Base64解码后存储
			byte[] bs = Base64.decode(uPwd.getBytes());
			LocalDataManager.putValue("password", new String(bs));
		}
	}

	/**
	 * isload:(判断APK是否已经加载到机子上)
	 * 
	 * @param pakeageName
	 * @return "1" 已加载, "0" 未加载
	 */
	public String isload(String pakeageName) {
		String s = "0";
		for (int i = 0; i < CenterVariable.localPackage.size(); i++) {
			if (CenterVariable.localPackage.get(i).equals(pakeageName)) {
				s = "1";
				break;
			}
		}
		return s;
	}
}
