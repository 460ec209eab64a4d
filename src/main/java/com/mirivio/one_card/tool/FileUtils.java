package com.mirivio.one_card.tool;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 根据文件绝对路径或网址获取文件名（最后一个/之后的部分）
	 */
	public static String getFileName(String filePath) {
		if (StringUtils.isEmpty(filePath))
			return "";
		// For example a/b/c.png gives c.png. A string without / is returned whole.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
