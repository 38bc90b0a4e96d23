/*
 * Mirrors OperationCallback for calls that have no result value. Each public notify method
 * forwards straight to its protected hook.
 */
package net.prilanor.premierleaguepredictor.network.callback;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

/**
 * Result of a PLPHTTPClient call that gives back no value.
 */
public abstract class VoidOperationCallback {

	/**
	 * This is called with no argument once the call succeeds.
	 */
	protected abstract void onCompleted();

	protected abstract void onError(Exception e);

	protected abstract void onJsonErrors(ArrayList<APIError> errors);

	public void notifyCompleted() {
		onCompleted();
	}

	public void notifyError(Exception e) {
		onError(e);
	}

	public void notifyErrors(ArrayList<APIError> errors) {
		onJsonErrors(errors);
	}
}
