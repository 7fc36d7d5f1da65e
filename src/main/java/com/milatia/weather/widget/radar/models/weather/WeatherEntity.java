package com.milatia.weather.widget.radar.models.weather;

/**
 * The forecast reply, plus the update time and address name the app adds before saving it.
 */
public class WeatherEntity {
    private String timezone;
    // Hours from UTC.
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Set by the app when saving, from System.currentTimeMillis. The news treats 1800000 ms (30
     * minutes) since then as stale.
     */
    private long updatedTime;
    /**
     * Setter only: GetDataNewsService fills it with the address's formatted text before saving.
     */
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
