/*
 * Sends game analytics to the Umeng SDK. Most reporting methods capture their arguments in an
 * anonymous Runnable and post it to the BubbleShooterIce activity's UI thread, where MobclickAgent
 * or UMGameAgent is called. The level-finish and level-exit reports pair a UMGameAgent call with a
 * custom MobclickAgent event. That event's name, the exit level ID and the exit attribute key come
 * from native methods. getLanguageChannel runs synchronously on the caller's thread and turns the
 * default locale into a channel label.
 */
package com.garrora.bubbleshooter;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Locale;

/**
 * Bridge that forwards game analytics to the Umeng SDK. Every reporting call runs on the UI thread
 * of BubbleShooterIce.getInstance() and swallows any exception, so a failed report never reaches the caller.
 */
public class LDJniUmengHelper {
	/** 友盟移动游戏化数据统计 */
	public static void event(final String label) {
		// The report is not made here but in the posted Runnable, which reads the final parameter
		// after the helper returns.
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					MobclickAgent.onEvent(
							BubbleShooterIce.getInstance(),
							label);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void event(final String label, final String subLabel) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					MobclickAgent.onEvent(
							BubbleShooterIce.getInstance(),
							label, subLabel);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds the attribute map by pairing key[i] with value[i] up to the shorter array's length.
	 * For example, 3 keys and 2 values give a 2-entry map and drop the third key. A repeated key
	 * keeps its last value. A null array throws inside run and is caught there, so nothing is
	 * reported.
	 */
	public static void event(final String label, final String[] key, final String[] value) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					HashMap kvs = new HashMap<String, String>();
					int size = Math.min(key.length, value.length);
					for (int i = 0; i < size; ++i) {
						kvs.put(key[i], value[i]);
					}
					MobclickAgent.onEvent(BubbleShooterIce.getInstance(), label, kvs);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds the attribute map the same way as the three-argument overload, then calls
	 * onEventValue so du is attached as the event's numeric value.
	 */
	public static void event(final String label, final String[] key, final String[] value, final int du) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					HashMap kvs = new HashMap<String, String>();
					int size = Math.min(key.length, value.length);
					for (int i = 0; i < size; ++i) {
						kvs.put(key[i], value[i]);
					}
					MobclickAgent.onEventValue(BubbleShooterIce.getInstance(), label, kvs, du);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void beginEvent(final String label) {
	}

	public static void beginEvent(final String label, final String subLabel) {
	}

	public static void endEvent(final String label) {
	}

	public static void endEvent(final String label, final String subLabel) {
	}

	/**
	 * Starts timing a page in Umeng; pair it with endLogPageView called with the same label.
	 */
	public static void beginLogPageView(final String label) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					MobclickAgent.onPageStart(label);
				}catch (Exception e) {}
			}
		});
	}

	public static void endLogPageView(final String label) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					MobclickAgent.onPageEnd(label);
				}catch (Exception e) {}
			}
		});
	}

	public static void updateOnlineConfig() {
	}

	public static String getConfigParams(String key) {
		return "";
	}

	public static void startLevel(final String levelID) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.startLevel(levelID);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Records the finish with UMGameAgent and then logs a star rating. The star rating is a custom
	 * event with one attribute, Stars_N mapped to levelID.
	 */
	public static void finishLevel(final String levelID, final int stars) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.finishLevel(levelID);
					int starNum = stars;
					// Clamps stars into 1..3 before building the key. For example, 0 gives
					// Stars_1, 2 gives Stars_2 and 5 gives Stars_3.
					if (starNum < 1) {
						starNum = 1;
					}
					else if (starNum > 3) {
						starNum = 3;
					}
					String kv = "Stars_" + String.valueOf(starNum);
					HashMap kvs = new HashMap<String, String>();
					kvs.put(kv, levelID);
					// The event name comes from the native getLevelEventName, so finishLevel and
					// exitLevel report under the same event.
					MobclickAgent.onEvent(BubbleShooterIce.getInstance(), getLevelEventName(), kvs);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void failLevel(final String levelID) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.failLevel(levelID);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void setUserLevel(final int userLevel) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.setPlayerLevel(userLevel);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Records leaving a level as a start of the natively supplied exit level. It also logs a
	 * custom event whose single attribute maps the native exit key to levelUIName.
	 */
	public static void exitLevel(final String levelUIName) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// This already runs on the UI thread, and Activity.runOnUiThread runs an
					// action at once when called there. So startLevel's Runnable completes before
					// the event below is sent.
					startLevel(getLevelExitID());
					HashMap kvs = new HashMap<String, String>();
					kvs.put(getLevelExitKey(), levelUIName);
					MobclickAgent.onEvent(BubbleShooterIce.getInstance(), getLevelEventName(), kvs);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void pay (final float cash, final float coin) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Every purchase from pay is reported with the same fixed third argument, 1.
					UMGameAgent.pay(cash, coin, 1);
				} catch (Exception e) {
				}
			}
		});
	}
	public static void payItem (final float cash, final String itemName, final float needCoins, final int itemNum) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Arguments are reordered for the SDK: item name, item count and then coin
					// price, unlike this method's parameter order.
					UMGameAgent.pay(cash, itemName, itemNum, needCoins, 1);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void bonus (final float coinAmount, final int source) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.bonus(coinAmount, source);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void bonusItem (final String itemName, final float coinAmount, final int itemNum, final int source) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// Item count is passed before coinAmount, the reverse of this method's
					// parameter order.
					UMGameAgent.bonus(itemName, itemNum, coinAmount, source);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void buy (final String itemName, final float coinAmount, final int amount) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					// amount comes before coinAmount in the SDK call, the reverse of the parameter
					// order.
					UMGameAgent.buy(itemName, amount, coinAmount);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void use (final String itemName, final float coinAmount, final int amount) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				try {
					UMGameAgent.use(itemName, amount, coinAmount);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * These are implemented in native code and supply the strings used by finishLevel and
	 * exitLevel.
	 */
	public static native String getLevelEventName();
	public static native String getLevelExitID();
	public static native String getLevelExitKey();

	/**
	 * Decides by language first. Country refines only en, es, pt and zh. A language not listed
	 * falls back to the country check for India. For example, en_CA gives English_CA, zh_HK gives
	 * Chinese_TW, es_CL gives Spanish, and ta_IN gives India.
	 */
	public static String getLanguageChannel() {
		String result = "Other";
		try {
			String countryCode = Locale.getDefault().getCountry();
			String languageCode = Locale.getDefault().getLanguage();
			
			// Guards against null codes; the result then stays Other.
			if (languageCode == null || countryCode == null)
				return result;
			
			// English keeps the raw country code for countries not listed, so labels such as
			// English_AU can appear without being listed here.
			if (languageCode.equals("en")) {
				if (countryCode.equals("IN"))
					result = "India_En";
				else if (countryCode.equals("ID"))
					result = "Indonesia_En";
				else if (countryCode.equals("US"))
					result = "English_US";
				else if (countryCode.equals("GB"))
					result = "English_GB";
				else 
					result = "English_" + countryCode;
			}	
			else if (languageCode.equals("in"))
				result = "Indonesia";
			else if (languageCode.equals("fr")) 
				result = "French";
			else if (languageCode.equals("it"))
				result = "Italian";
			else if (languageCode.equals("de"))
				result = "German";
			else if (languageCode.equals("es")) {
				if (countryCode.equals("AR")) 
					result = "Spanish_AR";
				else if (countryCode.equals("CO")) 
					result = "Spanish_CO";
				else if (countryCode.equals("MX")) 
					result = "Spanish_MX";
				else if (countryCode.equals("ES")) 
					result = "Spanish_ES";
				else
					result = "Spanish";
			}	
			else if (languageCode.equals("nl"))
				result = "Dutch";
			else if (languageCode.equals("ru"))
				result = "Russian";
			else if (languageCode.equals("ko"))
				result = "Korean";
			else if (languageCode.equals("ja"))
				result = "Japanese";
			else if (languageCode.equals("hu"))
				result = "Hungarian";
			else if (languageCode.equals("pt")) {
				if (countryCode.equals("BR"))
					result = "Portuguese_BR";
				else if (countryCode.equals("PT"))
					result = "Portuguese_PT";
				else
					result = "Portuguese";
			}	
			else if (languageCode.equals("ar"))
				result = "Arabic";
			else if (languageCode.equals("nb"))
				result = "Norwegian";
			else if (languageCode.equals("pl"))
				result = "Polish";
			else if (languageCode.equals("tr"))
				result = "Turkish";
			else if (languageCode.equals("uk"))
				result = "Ukrainian";
			else if (languageCode.equals("ro"))
				result = "Romanian";
			else if (languageCode.equals("bg"))
				result = "Bulgarian";
			else if (languageCode.equals("be"))
				result = "Belarusian";
			else if (languageCode.equals("th"))
				result = "Thailand";
			else if (languageCode.equals("vi"))
				result = "Vietnamese";
			else if (languageCode.equals("zh")) {
				// Traditional-Chinese regions (Taiwan, Hong Kong and Macau) share one label; every
				// other zh locale, including one with no country, maps to Chinese.
				if (countryCode.equals("TW") || countryCode.equals("HK") || countryCode.equals("MO"))
					result = "Chinese_TW";
				else
					result = "Chinese";
			}	
			else if (countryCode.equals("IN")) {
				// Reached only when the language matched none of the branches above and the
				// country is India, so Hindi is separated from other Indian languages.
				if (languageCode.equals("hi"))
					result = "India_Hi";
				else
					result = "India";
			} else {
				result = "Other";
			}
		} catch (Exception e) {
		}
		
		// An exception thrown during the lookup is caught, and the result at that point is
		// returned; since nothing in the lookup can throw after a label is assigned, this in
		// practice is Other.
		return result;
	}
}
