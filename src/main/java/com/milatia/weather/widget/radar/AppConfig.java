package com.milatia.weather.widget.radar;

public final class AppConfig {
	/**
	 * Because of parseBoolean these are not compile-time constants, so their uses are not inlined.
	 */
	public static final boolean FLAG_ONE = Boolean.parseBoolean("false");
	public static final boolean FLAG_TWO = Boolean.parseBoolean("true");
	public static final boolean FLAG_THREE = Boolean.parseBoolean("false");

	/*
	 * The build's variant, read through the names its callers use. The only flag on (FLAG_TWO) is
	 * the ads one: this is the build that offers the full version and shows ads. Which of the two
	 * off flags is debug and which is the full version the code does not show; both are off.
	 * These name the build only: no purchase is checked here and nothing paid is unlocked.
	 */
	public static final boolean DEBUG_MODE = FLAG_ONE;
	public static final boolean TEST_ADS = FLAG_ONE;
	public static final boolean adsEnabled = FLAG_TWO;
	public static final boolean ADS_ENABLED = FLAG_TWO;
	public static final boolean showAds = FLAG_TWO;
	public static final boolean isProVersion = FLAG_THREE;
	public static final boolean isFullVersion = FLAG_THREE;
}
