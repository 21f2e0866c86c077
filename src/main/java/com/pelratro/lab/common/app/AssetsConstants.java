/*
 * Reads the base URL and the folder name from a bundled properties resource once, in a static
 * initializer, when the class is first used.
 */
package com.pelratro.lab.common.app;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 静态文件储存常量类,用于加载静态常量
 */
 
public class AssetsConstants 
{

	public static String APP_URL; //地址
	public static String APP_FOLDER; //文件夹名称
	
	static {
		Properties properties = new Properties();
		InputStream input = AssetsConstants.class.getResourceAsStream("/assets/lab.properties");
		try

		{
			properties.load(input);
			APP_URL = properties.getProperty("APP_URL");
			APP_FOLDER = properties.getProperty("APP_FOLDER");
		} catch (IOException e)
		{
			// If reading fails, both fields stay null.
			e.printStackTrace();
		}
	}
}
