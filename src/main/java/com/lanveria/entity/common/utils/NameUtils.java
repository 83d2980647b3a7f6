package com.lanveria.entity.common.utils;

import java.util.Random;

/**
 * Random nicknames for a new player.
 */
public class NameUtils {

	private static final String[] NAMES_1 = { "雀神", "胡牌高手", "杠上开花", "清一色", "麻将达人", "自摸王" };
	private static final String[] NAMES_2 = { "小财神", "幸运星", "碰碰胡", "七小对", "牌桌新秀", "金钩钓" };

	private static final Random random = new Random();

	/** type 1 picks from the first word list, 2 from the second. */
	public static String getRandomName(int type) {
		// Any type other than 1 uses the second list.
		String[] names = type == 1 ? NAMES_1 : NAMES_2;
		// Each of the six names is equally likely.
		return names[random.nextInt(names.length)];
	}
}
