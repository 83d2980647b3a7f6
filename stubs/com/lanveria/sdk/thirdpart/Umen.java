// Stand-in for the Umeng analytics hookup (com.lanveria.sdk.thirdpart.Umen): no analytics are sent.
package com.lanveria.sdk.thirdpart;

public class Umen {
	public static void init() {
	}
}
