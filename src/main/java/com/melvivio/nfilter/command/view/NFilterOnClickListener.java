package com.melvivio.nfilter.command.view;

/**
 * Receives the keypad's state after every key press, delete or function key.
 */
public interface NFilterOnClickListener {

	/**
	 * Called on every registered listener, each with a fresh NFilterTO.
	 */
	void onNFilterClick(NFilterTO nFilterTO);
}
