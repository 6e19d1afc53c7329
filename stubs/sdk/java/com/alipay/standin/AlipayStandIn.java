// Stand-in for the Alipay payment service, which can't be had here (billing is not rebuilt).
// It takes an order and answers unpaid (the user left the payment) unless a test's own call to
// setPaid(orderId) said that order is paid.
package com.alipay.standin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AlipayStandIn {
	private static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

	private AlipayStandIn() {
	}

	/** Test call only: the payment of this order answers paid from now on. */
	public static void setPaid(String orderId) {
		PAID.add(orderId);
	}

	/** Hands the order and its amount to the payment; true if it was paid. */
	public static boolean pay(String orderId, String amount) {
		return PAID.contains(orderId);
	}
}
