package com.calsario;

/**
 * An analytics service that StatisticsManager forwards its calls to. The caller of
 * AddStatisticsObj hands the implementation in.
 */
public interface StatisticsInterface {
	void sendEvent(String message);

	void sendArgsEvent(String event);

	void sendArgsCounterEvent(String event, int counter);

	void startLevel(String level);

	void finishLevel(String level);

	void failLevel(String level);

	void pay();

	void use(String item, int number, int price);

	void appendArg(String name, String value);

	void clearArgs();

	void accountReister();
}
