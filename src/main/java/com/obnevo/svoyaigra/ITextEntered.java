/*
 * Callback that receives the text a user finished entering.
 */
package com.obnevo.svoyaigra;

public interface ITextEntered {
	void enterTextDone(String text);
}
