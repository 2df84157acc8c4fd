/*
 * Runs offline synthesis requests. startSynthesize starts a thread that, holding the shared
 * engine's lock, checks the license, initializes the engine once, applies volume, speed and pitch,
 * and synthesizes the GBK-encoded text. Each instance registers as the engine's data listener;
 * onNewData forwards every chunk to the listener and, when useBuiltInPlayer is set, stores it by
 * sequence number. A player then pulls the stored chunks in order through hasNewBytes,
 * getAvailableBytes and isAllDataFetchedByPlayer. Engine handles, init state and the license flag
 * are static and shared by all instances, and releaseSynthesizer frees the engine so the next
 * request initializes it again.
 */
package com.baidu.speechsynthesizer.data;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;

import com.baidu.speechsynthesizer.config.SpeechSynthesizerConfig;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.StatHelper;
import com.baidu.speechsynthesizer.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

public class SpeechDataOrganizer implements
		SpeechOfflineSynthesizer.OnNewDataListener {

	public static final int AUTH_RESULT_OK = 0;
	public static final int AUTH_RESULT_ERROR = 1;
	public static final int AUTH_RESULT_ERROR_DOWNLOAD = 2;

	/**
	 * A single engine shared by every instance. It is also the lock held around init, a whole
	 * synthesis request and release.
	 */
	public static SpeechOfflineSynthesizer soSynthesizer = new SpeechOfflineSynthesizer();
	private static boolean isLicenseDownloaded = false;
	private static boolean isInited = false;
	
	private SpeechSynthesizerConfig mSSConfig = null;


	private static boolean writeToFile = false;
	private static FileOutputStream fos;

	private static String filename = Environment.getExternalStorageDirectory()
			+ "/tts/tts.pcm";
	private static File file = new File(filename); // 创建文件对象

	private static String mTTSDataFilePath = Environment
			.getExternalStorageDirectory() + "/tts/bd_tts.dat";

	/**
	 * These one-element arrays are passed to bdTTSEngineInit, and element 0 of each is read by the
	 * later session and uninit calls.
	 */
	private static int[] pTTSResHandle = new int[1];
	private static int[] pTTSHandle = new int[1];
	private static int[] pExtBuf = new int[1];
	private static int[] pBuf = new int[1];

	public boolean useBuiltInPlayer = false;

	private SynthesizerListener sListener;
	private boolean isStarted;
	/**
	 * Checked before the session starts and on every chunk in onNewData, which may run on another
	 * thread.
	 */
	public volatile boolean isCanceled = false;

	private Context mContext;

	/**
	 * index is the next sequence number to assign, starting at 1. playedIndex is the last number
	 * handed to the player, so the next one wanted is playedIndex + 1.
	 */
	private int index;
	private int playedIndex;

	private boolean isLastPackageReceived;
	/**
	 * lastIndex is the highest sequence number seen so far.
	 */
	private int lastIndex;

	private SparseArray<byte[]> receivedData;


	public SpeechDataOrganizer(Context context, SynthesizerListener listener) {
		// Recreates the engine if the static field is null and marks it uninitialized, so the next
		// request runs init again.
		if (soSynthesizer == null) {
			soSynthesizer = new SpeechOfflineSynthesizer();
			isInited = false;
		}

		// Registers under the engine lock, so the listener does not change while a synthesis
		// thread holds that lock.
		synchronized (soSynthesizer) {
			soSynthesizer.setOnNewDataListener(this);
		}

		mContext = context;
		sListener = listener;

		initial();
	}

	/**
	 * Resets state for a new instance: numbering restarts at 1, and any stored chunks are cleared
	 * under the same lock the player reads with.
	 */
	private void initial() {

		index = 1;
		playedIndex = 0;
		isStarted = false;
		isCanceled = false;
		lastIndex = 1;
		isLastPackageReceived = false;

		if (receivedData == null) {
			this.receivedData = new SparseArray<byte[]>();
		} else {
			synchronized (receivedData) {
				receivedData.clear();
			}
		}

	}
	
	public static void setTTSDataFilePath(String filePath){
		mTTSDataFilePath = filePath;
	}
	
	public void setSynthesizerConfig(SpeechSynthesizerConfig config) {
		mSSConfig = config;
	}

	/**
	 * Returns at once; all engine work and listener calls happen on a new thread. Failure and
	 * success both end through reportErrorAndExit. If the request was canceled before the session
	 * step, onSynthesizeFinish is not called.
	 */
	public void startSynthesize(final String line) {
		// When dumping is on, the old PCM file is deleted and a new stream is opened in append
		// mode. onNewData writes chunks to it when the built-in player is used, and a successful
		// synthesis closes it.
		if (writeToFile) {
			try {
				file.delete();
				fos = new FileOutputStream(filename, true);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The whole request runs under the engine lock. Requests from any instance are
				// therefore serialized, and releaseSynthesizer waits for a running request to
				// finish.
				synchronized (soSynthesizer) {

					// Init runs only once per engine, under the lock, and is skipped on later
					// requests until releaseSynthesizer clears the flag.
					if (!isInited) {
						String devString = mTTSDataFilePath;
						SpeechLogger.logE(devString);
						byte[] devstringbytes = devString.getBytes();
						// the engine expects a null-terminated path
						byte[] nullchar = new byte[1];
						nullchar[0] = 0;
						byte[] linebytesAddNull = new byte[devstringbytes.length + 1];
						System.arraycopy(devstringbytes, 0,
								linebytesAddNull, 0, devstringbytes.length);
						System.arraycopy(nullchar, 0, linebytesAddNull,
								devstringbytes.length, nullchar.length);
						int ret;
						long preInit = System.currentTimeMillis();

						// The license is checked before init. For example, a failed license
						// download returns AUTH_RESULT_ERROR_DOWNLOAD, which is reported as 1001,
						// while AUTH_RESULT_ERROR is reported as 1002.
						ret = auth(mContext);
						if (ret != 0) {
							SpeechLogger.logE("bdTTSGetAuthorize failed!");
							int errcode = -1;
							switch (ret) {
							case AUTH_RESULT_ERROR_DOWNLOAD:
								errcode = 1001;
								break;
							case AUTH_RESULT_ERROR:
								errcode = 1002;
								break;
							default:
								errcode = -1;
								break;
							}
							reportErrorAndExit(errcode);
							return;
						}

						ret = soSynthesizer.bdTTSEngineInit(
								linebytesAddNull, pTTSResHandle,
								pTTSHandle, pExtBuf, pBuf);
						// The measured time includes the license check, because preInit was taken
						// before auth.
						long initTime = System.currentTimeMillis() - preInit;
						SpeechLogger.logE("Init time is: " + initTime + "ms");

						if (ret != 0) {
							SpeechLogger.logE("bdTTSEngineInit failed!");

							reportErrorAndExit(SpeechOfflineSynthesizer
									.convertEngineErrorToSDKError(ret));

							return;
						}
						// The flag is set only after a successful init, so a failed init is tried
						// again on the next request.
						isInited = true;
					}

					if (!isCanceled) {
						int engineResult = soSynthesizer
								.bdTTSSessionSetParam(pTTSHandle[0], 0, 0L);
						// A non-zero result from this first session call ends the request with the
						// converted engine error.
						if (engineResult != 0) {
							SpeechLogger.logE("bdTTSSessionSetParam failed!");
							reportErrorAndExit(SpeechOfflineSynthesizer
									.convertEngineErrorToSDKError(engineResult));
						} else {

							// Only vol, spd and pit are sent, as engine parameters 5, 6 and 7;
							// keys such as lan or aue leave paramSetResult at 0. A value that is
							// not an integer is logged and skipped, and the request continues.
							if (mSSConfig != null) {
								Iterator<Map.Entry<String, String>> it = mSSConfig
										.getConfig().entrySet().iterator();
								while (it.hasNext()) {
									Map.Entry<String, String> entry = it.next();
									int paramSetResult = 0;
									if (entry.getKey().equals("vol")) {
										int value = 0;
										try {
											value = Integer.parseInt(entry
													.getValue());
										} catch (NumberFormatException e) {
											SpeechLogger.logE("param vol invalid!");
											continue;
										}

										paramSetResult = soSynthesizer
												.bdTTSSessionSetParam(
														pTTSHandle[0], 5, value);
									} else if (entry.getKey().equals("spd")) {
										int value = 0;
										try {
											value = Integer.parseInt(entry
													.getValue());
										} catch (NumberFormatException e) {
											SpeechLogger.logE("param spd invalid!");
											continue;
										}

										paramSetResult = soSynthesizer
												.bdTTSSessionSetParam(
														pTTSHandle[0], 6, value);
									} else if (entry.getKey().equals("pit")) {
										int value = 0;
										try {
											value = Integer.parseInt(entry
													.getValue());
										} catch (NumberFormatException e) {
											SpeechLogger.logE("param pit invalid!");
											continue;
										}

										paramSetResult = soSynthesizer
												.bdTTSSessionSetParam(
														pTTSHandle[0], 7, value);
									}
									// A failed parameter is only logged; synthesis still goes
									// ahead.
									if (paramSetResult != 0) {
										SpeechLogger
												.logE("bdTTSSessionSetParam :vol failed!");
									}

								}
							}

							try {

								// The license is verified again before every synthesis, even when
								// the engine is already initialized.
								int authResult = auth(mContext);
								if (authResult != 0) {
									SpeechLogger.logE("bdTTSGetAuthorize failed!");
									int errcode = -1;

									switch (authResult) {
									case AUTH_RESULT_ERROR_DOWNLOAD:
										errcode = 1001;
										break;
									case AUTH_RESULT_ERROR:
										errcode = 1002;
										break;
									default:
										errcode = -1;
										break;
									}

									reportErrorAndExit(errcode);

								} else {
									SpeechLogger.logD("engine start synthesis text: " + line);
									// The length passed is the GBK byte count, not the character
									// count. For example, three Chinese characters give 6 bytes.
									engineResult = soSynthesizer
											.bdTTSSessionSynthesis(
													pTTSHandle[0],
													line.getBytes("gbk"),
													line.getBytes("gbk").length);

									if (engineResult != 0) {
										SpeechLogger
												.logE("bdTTSSessionSynthesis failed!");
										reportErrorAndExit(SpeechOfflineSynthesizer
												.convertEngineErrorToSDKError(engineResult));

									} else {
										if (writeToFile) {
											try {
												fos.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										// Success is reported through the same path with code 0,
										// which also marks the last package received.
										reportErrorAndExit(0);

									}
								}

							} catch (UnsupportedEncodingException e1) {
								// If GBK is unsupported, the request ends here without a finish
								// callback.
								e1.printStackTrace();
							}

						}
					}

				}

			}

		}).start();

	}
	
	/**
	 * Marks the stream complete so that isAllDataFetchedByPlayer can turn true once the player
	 * catches up, then reports the code.
	 */
	private void reportErrorAndExit(int errcode) {
		setLastPackageReceived(true);
		SpeechLogger.logD("engine exit with error: " + errcode);
		sListener.onSynthesizeFinish(errcode);
	}
	

	/**
	 * Looks for a license in order: the saved one, one bundled as an asset, then a download into a
	 * 2048-byte buffer that is saved on success. An empty download returns
	 * AUTH_RESULT_ERROR_DOWNLOAD. After verification, a non-negative result is OK. A result of -6
	 * is also OK but triggers at most one refresh download per process, while -5 downloads and
	 * verifies again. Any other result returns AUTH_RESULT_ERROR.
	 */
	public static int auth(Context mContext) {
		// Filled by bdTTSVerifyLicense and only logged.
		byte[] appID = new byte[32];
		// get valid license data
		byte[] licenseData = Utility.getLicenseData(mContext);
		int licenseDataLen = licenseData.length;
		SpeechLogger.logD("init getLicenseData len " + licenseDataLen);

		if (licenseDataLen == 0) {
			licenseData = Utility.getLicenseDataFromAsset(mContext);
			licenseDataLen = licenseData.length;
			SpeechLogger.logD("init getLicenseDataFromAsset len "
					+ licenseDataLen);
		}

		String curCUID = Utility.getCUID(mContext);

		// download license from network
		if (licenseDataLen == 0) {
			licenseData = new byte[2048];
			String statHeader = StatHelper.getStatHeader(mContext, null);
			licenseDataLen = soSynthesizer.bdTTSGetLicense(mContext, curCUID,
					statHeader, licenseData);
			SpeechLogger.logD("easrNativeJni.GetLicense len "
					+ licenseDataLen + ", cuid: " + curCUID + ", stat: "
					+ statHeader);
			if (licenseDataLen > 0) {
				Utility.saveLicenseData(mContext, licenseData,
						licenseDataLen);
			} else {
				return AUTH_RESULT_ERROR_DOWNLOAD;
			}
		}

		int authRet = soSynthesizer.bdTTSVerifyLicense(mContext,
				curCUID, licenseData, licenseDataLen, appID);

		String appIdStr = new String(appID);
		SpeechLogger.logD("easrNativeJni.VerifyLicense authRet " + authRet
				+ ", appIdStr: " + appIdStr);
		if (authRet >= 0) {
			return AUTH_RESULT_OK;
		} else if (authRet == -6) {
			// The flag is set only after a download succeeds, so a failed refresh is tried again
			// on the next call.
			if (!isLicenseDownloaded) {
				licenseData = new byte[2048];
				String statHeader = StatHelper
						.getStatHeader(mContext, null).toString();
				licenseDataLen = soSynthesizer.bdTTSGetLicense(mContext,
						curCUID, statHeader, licenseData);
				SpeechLogger.logD("easrNativeJni.GetLicense2 len "
						+ licenseDataLen + ", cuid: " + curCUID
						+ ", stat: " + statHeader);
				if (licenseDataLen > 0) {
					Utility.saveLicenseData(mContext, licenseData,
							licenseDataLen);
					isLicenseDownloaded = true;
				}
			}
			return AUTH_RESULT_OK;
		} else if (authRet == -5) {
			licenseData = new byte[2048];
			String statHeader = StatHelper
					.getStatHeader(mContext, null).toString();
			licenseDataLen = soSynthesizer.bdTTSGetLicense(mContext,
					curCUID, statHeader, licenseData);
			SpeechLogger.logD("easrNativeJni.GetLicense3 len "
					+ licenseDataLen + ", cuid: " + curCUID
					+ ", stat: " + statHeader);
			if (licenseDataLen > 0) {
				Utility.saveLicenseData(mContext, licenseData,
						licenseDataLen);
				authRet = soSynthesizer.bdTTSVerifyLicense(mContext,
						curCUID, licenseData, licenseDataLen, appID);
				SpeechLogger.logD("easrNativeJni.VerifyLicense2 authRet "
						+ authRet);
				// The 1 returned here equals AUTH_RESULT_ERROR.
				return authRet >= 0 ? AUTH_RESULT_OK : 1;
			}
			return AUTH_RESULT_ERROR_DOWNLOAD;
		}

		return AUTH_RESULT_ERROR;
	}


	/**
	 * onFirstDataPackage fires only once per instance, because isStarted is reset only in the
	 * constructor. The engine gets -1 back while the request is canceled and 0 otherwise, and
	 * onSynthesizeCanceled fires for every chunk that arrives while canceled.
	 */
	@Override
	public int onNewData(byte[] audioData) {

		if (!isStarted) {
			isStarted = true;
			sListener.onFirstDataPackage();
		}

		sListener.onNewData(audioData);

		if (useBuiltInPlayer) {
			if (writeToFile) {
				try {
					fos.write(audioData);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Chunks are numbered 1, 2, 3 in arrival order, which matches the player asking for
			// playedIndex + 1.
			SpeechPackage sp = new SpeechPackage();
			sp.audioData = audioData;
			sp.errorNumber = 0;
			sp.index = index++;

			addSpeechPackage(sp);
		}

		if (isCanceled) {
			SpeechLogger.logD("engine canceled!");
			sListener.onSynthesizeCanceled();
		}

		return isCanceled ? -1 : 0;
	}

	// for speech player
	public void addSpeechPackage(SpeechPackage speechPackage) {

		// Stored under the absolute index, so a final package sent as -4 is kept as 4.
		synchronized (receivedData) {
			receivedData.put(Math.abs(speechPackage.index),
					speechPackage.audioData);
			SpeechLogger.logI("received data length: "
					+ speechPackage.audioData.length);
		}

		// A negative index marks the final package: -4 sets lastIndex to 4 and marks the stream
		// complete, while positive indexes only raise lastIndex.
		if (speechPackage.index < 0) {
			lastIndex = -speechPackage.index;
			isLastPackageReceived = true;
		} else if (speechPackage.index > lastIndex) {
			lastIndex = speechPackage.index;
		}

	}

	public boolean isAllDataFetchedByPlayer() {
		// Becomes true once the stream is complete and the player has taken as many chunks as are
		// stored. For example, with chunks 1 to 3 stored, playedIndex 3 gives true.
		return isLastPackageReceived && playedIndex >= receivedData.size();
	}

	public void setLastPackageReceived(boolean isLastPackageReceived) {
		this.isLastPackageReceived = isLastPackageReceived;
	}

	public boolean hasNewBytes() {
		// Chunks are consumed strictly in order. If 3 is stored but 2 is missing, this returns
		// false until 2 arrives.
		return receivedData.get(playedIndex + 1) != null;
	}

	public byte[] getAvailableBytes() {
		// The check and the increment happen under one lock, so two readers cannot take the same
		// chunk. Chunks that have been handed out stay in the map.
		synchronized (receivedData) {
			if (!hasNewBytes()) {
				return null;
			} else {
				byte[] result = receivedData.get(playedIndex + 1);
				playedIndex++;
				return result;
			}
		}
	}

	public static void releaseSynthesizer() {
		// Waits for any running request, and uninitializes only if init succeeded, passing element
		// 0 of each handle array.
		synchronized (soSynthesizer) {
			if (isInited) {
				long preUnInit = System.currentTimeMillis();

				soSynthesizer.bdTTSEngineUninit(pTTSResHandle[0],
						pTTSHandle[0], pExtBuf[0], pBuf[0]);

				long unInitTime = System.currentTimeMillis() - preUnInit;
				SpeechLogger.logE("UnInit time is: " + unInitTime + "ms");
				// The engine object stays, so later callers still have it to lock on and re-init.
				isInited = false;
			}
		}
	}

}
