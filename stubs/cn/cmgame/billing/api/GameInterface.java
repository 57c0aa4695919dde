package cn.cmgame.billing.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the billing SDK, which can't be had here. No payment can be made, so billing answers
 * unpaid (cancelled) and nothing is activated; only a test's own call to setPaid makes it answer paid.
 */
public final class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static final int PAID = 1, CANCELLED = 3;
	private static final Set<String> activated = new HashSet<String>();
	private static boolean paid;

	/**
	 * For tests only: whether later billing is paid. Setting it unpaid also forgets what was activated.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		if (!isPaid) {
			activated.clear();
		}
	}

	public static void doBilling(Activity activity, boolean isRepeated, boolean useSms, String billingIndex, String cpParam, IPayCallback callback) {
		if (paid) {
			activated.add(billingIndex);
		}
		callback.onResult(paid ? PAID : CANCELLED, billingIndex, null);
	}

	public static boolean getActivateFlag(String billingIndex) {
		return activated.contains(billingIndex);
	}
}
