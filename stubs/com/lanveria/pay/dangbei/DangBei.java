// Stand-in for the Dangbei billing SDK's entry (com.lanveria.pay.dangbei.DangBei): no billing here, nothing is ever paid.
package com.lanveria.pay.dangbei;

public class DangBei {
}
