/*
 * Contract for fragments that set up a custom action bar with a title resource.
 */
package com.lansarex.free.fragment;

public interface BaseMenuBar {

	void setupActionBar();

	int getActionBarTitle();
}
