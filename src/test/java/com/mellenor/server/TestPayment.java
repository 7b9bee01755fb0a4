package com.mellenor.server;

/** Test code only: pays an online order, which the replacement server itself never does. */
public final class TestPayment {

	private TestPayment() {
	}

	/** The payment app's word that the order is paid: it is marked paid and waits for the shop (16). */
	public static void pay(BackendServer server, String oId) {
		synchronized (server.store) {
			Store.Order o = server.store.orders.get(oId);
			o.paid = true;
			server.store.setState(o, 16, null);
		}
	}
}
