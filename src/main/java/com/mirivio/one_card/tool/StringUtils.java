package com.mirivio.one_card.tool;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断给定字符串是否空白串（null、空串或只有空白字符）
	 */
	public static boolean isEmpty(String input) {
		// trim removes leading and trailing characters up to space, so whitespace-only input
		// counts as empty.
		return input == null || input.trim().length() == 0;
	}
}
