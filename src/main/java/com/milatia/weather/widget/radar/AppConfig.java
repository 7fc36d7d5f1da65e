package com.milatia.weather.widget.radar;

public final class AppConfig {
	/**
	 * Because of parseBoolean these are not compile-time constants, so their uses are not inlined.
	 */
	public static final boolean FLAG_ONE = Boolean.parseBoolean("false");
	public static final boolean FLAG_TWO = Boolean.parseBoolean("true");
	public static final boolean FLAG_THREE = Boolean.parseBoolean("false");
}
