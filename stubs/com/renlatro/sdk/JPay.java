// Stand-in: a type of the program that loads the plug-in (not part of this project).
package com.renlatro.sdk;

/**
 * Stand-in for the loader's public JPay class: only its result callback, through which the
 * plug-in hands a charge's result code to the host.
 */
public class JPay {

	public interface IChargeResult {

		void onChargeResult(int code, String message);
	}
}
