package com.jalvato.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */
public class CenterVariable {
	/** 本机已安装应用的包名, 由JalvaToService填充 */
	public static List<String> localPackage = new ArrayList<String>();
}
