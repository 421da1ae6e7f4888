/*
 * Receives the outcome of an async POST: the body or null, or a cancellation.
 */
package com.peldevik.dz.majiang;

public interface ThirdHttpListener {
	void onResponse(String response);

	void onCancelled();
}
