/*
 * The launcher activity: the player host, holding the billing service that DOCMUtil.getBilling
 * hands to Unity.
 */
package com.calvotor.docm;

public class DOCMPlayerActivity extends DOCMPlayerProxyActivity {
	private final Billing billing_ = new Billing();

	public Billing getBilling() {
		return billing_;
	}
}
