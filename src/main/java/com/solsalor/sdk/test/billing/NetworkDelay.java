/*
 * Maps the latency names to delays of 0, 100, 500 and 2000 milliseconds.
 */
package com.solsalor.sdk.test.billing;

/**
 * How long the simulated server waits before it answers, from the descriptor's networkLatency
 * attribute (none, fast, normal or slow).
 */
enum NetworkDelay {
	NONE(0),
	FAST(100),
	NORMAL(500),
	SLOW(2000);

	private final int delayValue;

	NetworkDelay(int delayValue) {
		this.delayValue = delayValue;
	}

	static NetworkDelay fromValue(String value) {
		for (NetworkDelay delay : values()) {
			// Trims the value and ignores case, so " Slow " gives SLOW. The value must not be
			// null, and an unknown name throws.
			if (delay.name().equalsIgnoreCase(value.trim())) {
				return delay;
			}
		}
		throw new IllegalArgumentException("Invalid networkLatency value '" + value + "'");
	}

	/** In milliseconds. */
	int getDelayValue() {
		return delayValue;
	}
}
