package com.mivalia.okhttpdownfile.view;

/**
 * Converts a progress value and its maximum into display text.
 */
public interface ProgressFormatter
{
	String getFormattedText(int progress, int max);
}
