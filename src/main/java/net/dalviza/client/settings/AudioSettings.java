package net.dalviza.client.settings;

/**
 * User settings for audio.
 */
public class AudioSettings {
	private boolean ttsEnabled;
	private int volume;
	private int rate;
	
	/**
	 * Constructs with default values.
	 */
	public AudioSettings() {
		this(true, 100, 0);
	}
	
	/**
	 * Overloaded constructor.
	 * @param ttsEnabled if Text-to-Speech is enabled.
	 * @param volume audio volume percent, 0 to 100, default to 100.
	 * @param rate pace of reading on a scale of -10 to 10, default to 0.
	 */
	public AudioSettings(boolean ttsEnabled, int volume, int rate) {
		this.ttsEnabled = ttsEnabled;
		this.volume = volume;
		this.rate = rate;
	}
	
	/**
	 * Checks if Text-to-Speech is enabled.
	 * @return true if Text-to-Speech is enabled.
	 */
	public boolean isTTSEnabled() {
		return ttsEnabled;
	}
	
	/**
	 * Gets the audio volume as a percentage value between 0 and 100.
	 * @return volume value as a percent.
	 */
	public int getVolume() {
		return volume;
	}
	
	/**
	 * Gets the relative pace of reading on a scale of -10 to 10.
	 * @return the rate of the reading with -10 slowest to 10 fastest.
	 */
	public int getRate() {
		return rate;
	}
	
	/**
	 * Builds a string from all three fields, so equal settings always hash alike; volume 100, rate
	 * 0, enabled gives "100.0_0.0_true".
	 */
	public int hashCode() {
		return (Double.toString(volume) + "_" + Double.toString(rate) + "_" + Boolean.toString(ttsEnabled)).hashCode();
	}
	
	public boolean equals(Object o) {
		if(o == null || !getClass().equals(o.getClass()))
			return false;
		
		AudioSettings other = (AudioSettings)o;		
		return ttsEnabled == other.ttsEnabled &&
				volume == other.volume && rate == other.rate;
	}
}
