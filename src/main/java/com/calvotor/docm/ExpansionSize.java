/*
 * Size, in bytes, is the expansion file length the downloader shows progress against.
 */
package com.calvotor.docm;

public class ExpansionSize {
	public static final long Size = 1L;
	public static final byte[] Hash = new byte[4];
}
