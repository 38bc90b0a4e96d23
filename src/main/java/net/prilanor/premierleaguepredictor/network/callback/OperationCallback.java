/*
 * Wraps the result of a typed call. Subclasses implement the three protected hooks, and the public
 * notify methods each forward to exactly one hook.
 */
package net.prilanor.premierleaguepredictor.network.callback;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

/**
 * Result of a PLPHTTPClient call: the client notifies, the caller's overrides receive.
 */
public abstract class OperationCallback<T> {

	/**
	 * This receives the value the call produced.
	 */
	protected abstract void onCompleted(T result);

	protected abstract void onError(Exception e);

	/**
	 * This receives the errors that the server reported in its JSON answer.
	 */
	protected abstract void onJsonErrors(ArrayList<APIError> errors);

	public void notifyCompleted(T result) {
		onCompleted(result);
	}

	public void notifyError(Exception e) {
		onError(e);
	}

	public void notifyErrors(ArrayList<APIError> errors) {
		onJsonErrors(errors);
	}
}
