/*
 * Connects native game code and the Android activity through static methods. The native
 * declarations are supplied by the native library: some return configuration strings and numbers,
 * and others let Java report purchase, sharing, rating and album results. Most Java methods that
 * native code calls post their work to the activity's UI thread in a Runnable, so they return
 * before that work runs. The getters and the file helpers run directly on the caller's thread.
 * Several native string lookups are cached in static fields on first use.
 */
package com.garrora.bubbleshooter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import app.purchase.PurchaseManager;

import share.ShareKitBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LDJniHelper {
	/**
	 * Cached native value. Null means it has not been fetched, so if native code returns null it
	 * is asked again on every call.
	 */
	public static String kTAAppID = null;
	public static String kTAServerUrl = null;
	private static String kIronSourceAppKey = null;
	private static String kIronSourceInterstitialID = null;

	/**
	 * Read by isAndroidCutoutEnabled. It stays false unless other code assigns it.
	 */
	public static boolean mIsAndroidCutoutEnabled = false;

	public LDJniHelper() {
	}

	// copy the |srcPath| to |destPath| as a raw file.
	public static void copyFile(final String srcPath, final String destPath) {
		// Exceptions are swallowed, so callers get no signal of failure. If the source is missing,
		// is not a regular file or cannot be read, the destination is left untouched.
		try {
			File srcFile = new File(srcPath);
			File destFile = new File(destPath);
			if (srcFile.exists() && srcFile.isFile() && srcFile.canRead()) {
				if (destFile.exists())
					destFile.delete();
				// try-with-resources closes both streams even when a read or write throws.
				try (FileInputStream inputStream =
						new FileInputStream(srcFile);
					FileOutputStream outputStream =
						new FileOutputStream(destFile)) {
					byte buf[] = new byte[1024];
					int len;
					// read returns -1 at end of stream, which ends the loop. Each chunk is at most
					// 1024 bytes, so a 2500-byte file is written as 1024, 1024 and 452.
					while ((len = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, len);
					}
				}
			}
		} catch (Exception ex) {
			// oops, something wrong
		}
	}

	public static native String jniTAAppID();
	public static String getTAAppID() {
		// The first call asks native code and caches the result, and later calls return the cached
		// string.
		if (kTAAppID == null) {
			kTAAppID = jniTAAppID();
		}
		return kTAAppID;
	}

	public static native String jniTAServerUrl();
	public static String getTAServerUrl() {
		if (kTAServerUrl == null) {
			kTAServerUrl = jniTAServerUrl();
		}
		return kTAServerUrl;
	}

	// create a folder
	public static void createFolderIfNotExist(String aFolderPath) {
		try {
			File myPath = new File(aFolderPath);
			// mkdirs also creates any missing parent folders, and returns false without error when
			// the folder already exists.
			myPath.mkdirs();
		}
		catch (Exception ex) {
		}
	}

	public static void deleteFile(String aFilePath) {
		try {
			File toDeleteFile = new File(aFilePath);
			// delete returns false for a missing file, and that result is ignored.
			toDeleteFile.delete();
		}
		catch (Exception ex) {
		}		
	}

	// retrieve locale string
	public static native String getLocalizedString(String key, String value);

	/**
	 * True only when the language is zh and the region is TW, HK or MO. For example, zh-CN or
	 * en-HK gives false, and any exception during the locale lookup also gives false.
	 */
	public static boolean isTraditionalChineseLanguage() {
		try {
			String country = Locale.getDefault().getCountry();
			String language = Locale.getDefault().getLanguage();

			boolean isChinese = language != null && language.equals("zh");
			if (isChinese) {
				if (country != null) {
					return country.equals("TW") || country.equals("HK") || country.equals("MO");
				} else {
					return false;
				}

			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static native String getAdIronSourceAppKey();

	public static String getIronSourceAppKey() {
		if (kIronSourceAppKey == null) {
			kIronSourceAppKey = getAdIronSourceAppKey();
		}
		return kIronSourceAppKey;
	}

	public static native String getAdIronSourceInterstitialID();

	public static String getIronSourceInterstitialID() {
		if (kIronSourceInterstitialID == null) {
			kIronSourceInterstitialID = getAdIronSourceInterstitialID();
		}
		return kIronSourceInterstitialID;
	}

	/**
	 * A fixed channel value of 2 that does not depend on any native setting.
	 */
	public static int getCurrentChannel() {
		return 2;
	}

	public static native int getCurrentLanguage();

	/**
	 * Native language code 2 counts as Chinese, and LDJniShareKitHelper repeats the same test.
	 */
	public static boolean isChinese() {
		return getCurrentLanguage() == 2;
	}

	public static native int getTargetAudience();

	public static native String getAdmobAppID();
	
	public static native String getAdmobInterstitialID();

	public static native String getAdmobVideoID();

	public static native String getAdmobVideoIDHigh();
	
	public static native String getAdmobVideoIDExtra();
	
	public static native String getAdmobBannerID();

	public static native String getAdmobInterstitialIDValue();
	
	public static native String getAdmobVideoIDValue();

	public static native String getGooglePlayIABBase64Key();

	public static native boolean isIAPUseSystemUI();

	public static native String getUmengAppID();

	public static native String getGooglePlayIABPaySecretKey();        

	public static native boolean isConsumableProduct(final String productIdentifier);

	/**
	 * These callbacks are implemented natively and report completed, pending or failed purchases
	 * and fetched prices back to the game.
	 */
	public static native void jniPurchaseCompletedQuantity(final String productIdentifier, final String purchaseToken, int quantity, boolean isRestoring);

	public static native void jniPurchaseCompletedMutiProducts(final String[] productIdentifierList, final String purchaseToken, int quantity, boolean isRestoring);

	public static native void jniPurchasePending();
	
	public static native void didPurchaseProduct(final String productIdentifier, final String purchaseToken);

	public static native void purchaseProductFailed(final String productIdentifier, final String errorMessage, int errorCode);

	public static native void didUpdateAllLocalizedPrice(final String[] productIdentifiers, final String prices[]);
	
	public static native void updateAllLocalizedPriceFailed(final String requestID);
	
	public static native void didShowSharingDialog();

	public static native void didPressRateButton();

	public static native void didPressRateLaterButton();

	public static native void didSaveImageToAlbum();

	/**
	 * Unlike copyFile, this copies characters through FileReader and FileWriter, which decode and
	 * re-encode text with the platform default charset. It returns false for a missing, non-file
	 * or unreadable source or any exception, and true once the copy is flushed.
	 */
	public static boolean keyedArchiverCopyFile(final String srcPath, final String destPath) {
		try {
			File srcFile = new File(srcPath);
			File destFile = new File(destPath);

			if (srcFile.exists() == false)
				return false;
			if (srcFile.isFile() == false)
				return false;
			if (srcFile.canRead() == false)
				return false;

			if (destFile.exists())
				destFile.delete();
			try (Reader fis = new FileReader(srcFile);
				Writer fos = new FileWriter(destFile)) {
				char buf[] = new char[1024];
				int len;
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.flush();
			}
			return true;
		} catch (Exception ex) {
			// oops, something wrong
			return false;
		}
	}

	public static boolean isInstalledApp(final String aPackageName) {
		try {
			// Any exception from the installed-app check is reported as not installed.
			return BubbleShooterIce.isInstalledApp(aPackageName);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The exit is posted to the UI thread, so this method returns before the game exits.
	 */
	public static void gameExit() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
		    	BubbleShooterIce.getInstance().gameExit();
			}
		});
	}
	
	public static void shareGame(final String aContent, final String aDialogTitle, final String aGameURL, final String aSharedImageFilePath){	
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {				
				// Shares on channel 0. The title is passed before the content, the reverse of this
				// method's parameter order.
				ShareKitBridge.getInstance().share(0, aDialogTitle, aContent, aGameURL, aSharedImageFilePath);
			}
		});
	}
	
	/**
	 * Billing setup runs later on the UI thread, so callers cannot assume it is ready when this
	 * returns.
	 */
	public static void initIAP () {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchaseManager.getInstance().initBillingHelper();
			}
		});
	}

	public static void showWaitingScreen(final String aMessage) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().showWaitingScreen(aMessage);
			}
		});
	}
	
	public static void dismissWaitingScreen() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().dismissWaitingScreen();
		    }
		});
	}

	public static void requestLocalizedPrice(final String[] aArrayOfProductIdentifier) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				PurchaseManager.getInstance().queryProductDetails(aArrayOfProductIdentifier);
			}
		});
	}
	
	public static void purchaseProduct(final String aProductIdentifier) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				PurchaseManager.getInstance().purchase(aProductIdentifier, true);
			}
		});
	}

	/**
	 * These getters read the activity directly on the caller's thread instead of posting.
	 */
	public static String getAppName() {
		return BubbleShooterIce.getInstance().getAppName();
	}

	public static String getAppPackageName() {
		return BubbleShooterIce.getInstance().getPackageName();
	}

	public static String getAppVersion() {
		return BubbleShooterIce.getInstance().getAppVersion();
	}
	
	public static void showAlert(final String title, final String message, final String buttonTitle) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().showAlert(title, message, buttonTitle);
		    }
		});
	}
	
	public static void showAlertRate(final String aMessage, final String aNegativeButton, final String aPositiveButton) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				// The positive button reports "later" to native code. The negative button reports
				// a rate press and then opens the store page, so callers must pass their labels to
				// match this mapping.
				AlertDialog.Builder builder = new AlertDialog.Builder(BubbleShooterIce.getInstance())
				.setTitle(getAppName())
				.setMessage(aMessage)
				.setPositiveButton(aPositiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						didPressRateLaterButton();
					}
				})
				.setNegativeButton(aNegativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						didPressRateButton();
						// openRateUrl posts another Runnable, so the store page opens only after
						// this click handler returns.
						openRateUrl();
					}
				});
				
				// The dialog uses the activity as its context, which is why it is built inside the
				// posted Runnable on the UI thread.
				builder.create().show();
		    }
		});
	}
	
	public static void showMoreGamesPage() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {			
				BubbleShooterIce.getInstance().showMoreGamesPage();
		    }
		});
	}

	public static void openUrl(final String url) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().openUrl(url);
			}
		});
	}

	public static void openGDPRUrl(final String url) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().openGDPRUrl(url);
			}
		});
	}

	public static void openSupportMail(final String title, final String recipient, final String ccRecipient, final String message) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().openSupportMail(title, recipient, ccRecipient, message);
			}
		});
	}

	public static void openRateUrl() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().openRateUrl();
		    }
		});
	}
	
	public static void openApp(final String packageName) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().openApp(packageName);
		    }
		});
	}
	
	public static void saveImageToAlbumFailed(final String errorString) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().saveImageToAlbumFailed(errorString);
			}
		});		
	}
	
	public static void didSaveImageToAlbum(final String path) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().didSaveImageToAlbum(path);
			}
		});
	}

	public static void installAppFromStore(final String packageName,
										   final String url) {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BubbleShooterIce.getInstance().installAppFromStore(packageName, url);
			}
		});
	}
	
	public static int getBuildVersionSDK() {
		// The device's Android API level.
		return Build.VERSION.SDK_INT;
	}

	public static void openAppInStore() {
		// The app's store page is opened through the same rate URL.
		openRateUrl();
	}

	public static String getSafeInsets() {
		// The safe-area insets come from the Cocos2d-x helper as a single string.
		return Cocos2dxHelper.getSafeInsets();
	}
	public static boolean isAndroidCutoutEnabled() {
		return mIsAndroidCutoutEnabled;
	}
}
