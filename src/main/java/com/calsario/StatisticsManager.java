/*
 * Fans analytics calls out to every registered StatisticsInterface object. Each static method logs
 * the call at error level, then forwards the same arguments to every object in one shared static
 * list, in the order they were added. Objects join that list only through AddStatisticsObj on the
 * singleton, so events sent before any registration reach no object.
 */
package com.calsario;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatisticsManager {
	private static final String TAG = "StatisticsManager";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static StatisticsManager mInstance;
	/**
	 * Static, so the instance method that fills the list and the static senders that read it share
	 * the same list. Duplicates are kept, so an object added twice receives every event twice.
	 */
	private static List<StatisticsInterface> mStatisticsObjs = 
			new ArrayList<StatisticsInterface>(); 
	
	
	public static StatisticsManager getInstance(){
		if (mInstance == null) {
			mInstance = new StatisticsManager();
		}
		return mInstance;
	}
	
	/**
	 * No check is made for null or repeats; a null entry makes the next send throw
	 * NullPointerException inside its loop.
	 */
	public void AddStatisticsObj(StatisticsInterface obj){
		 mStatisticsObjs.add(obj);
	}
	

	/**
	 * Every sender below follows this pattern. An exception thrown by one object ends the loop, so
	 * objects added after it miss that event.
	 */
	public static void sendEvent(String message) {
		Log.e(TAG, "sendEvent event ="+message);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.sendEvent(message);
		}
	}
	
	public static void sendArgsEvent(String event) {
		Log.e(TAG, "sendArgsEvent event ="+event);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.sendArgsEvent(event);
		}
	}
	
	public static void sendArgsCounterEvent(String event,int counter) {
		Log.e(TAG, "sendArgsCounterEvent event ="+event + "counter="+counter);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.sendArgsCounterEvent(event,counter);
		}
	}
	
	public static void startLevel(String level) {
		Log.e(TAG, "startLevel level="+level);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.startLevel(level);
		}
	}


	public static void finishLevel(String level) {
		Log.e(TAG, "finishLevel level="+level);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.finishLevel(level);
		}
	}
	public static void failLevel(String level) {
		Log.e(TAG, "failLevel level="+level);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.failLevel(level);
		}
	}
	public static void pay() {
		Log.e(TAG, "pay");
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.pay();
		}
	}
	
	public static void use(String item,int number, int price) {
		Log.e(TAG, "use item="+item + "number="+ number + "price="+ price);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.use(item,number,price);
		}
	}
	
	public static void appendArg(String name,String value) {
		Log.e(TAG, "appendArg ="+name + "value="+ value);
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.appendArg(name,value);
		}
	}
	
	public static void clearArgs() {
		Log.e(TAG, "clearArgs");
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.clearArgs();
		}
	}
	
	public static void accountReister() {
		Log.e(TAG, "accountReister");
		for (StatisticsInterface  ele: mStatisticsObjs) {
			ele.accountReister();
		}
	}
}
