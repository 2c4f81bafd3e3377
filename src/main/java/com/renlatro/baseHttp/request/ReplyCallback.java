package com.renlatro.baseHttp.request;

/**
 * The answer to one request, given on the environment's handler.
 */
public interface ReplyCallback<T> {
	void onSuccess(T reply);

	void onFailure(String message);
}
