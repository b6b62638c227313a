/*
 * Shows a splash image, then waits until an advertising id is available and registers the device
 * with the server through a POST to /device. The reply supplies the token, the user guid and the
 * config, and may ask for an update, which is either forced or optional. If no update dialog is
 * shown, a /user/info call feeds analytics and then proceed, after a fixed delay, opens either the
 * language menu or MainActivity. Every registration or language failure goes to proceedFailure,
 * whose retry button runs Init again from the start. Helpers also request the write-storage
 * permission and recreate the activity when the user answers.
 */
package com.melderia.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.Information;
import com.melderia.android.common.LogController;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	public final static String TAG = "SplashScreenActivity";
	
	/**
	 * Delay in milliseconds that proceed waits before it opens the next screen, so the splash
	 * stays up at least this long after the server answers.
	 */
	private static int SPLASH_TIME_OUT = 1000;
	/**
	 * Static, so it is shared by every instance of this activity; Init sets it to 1 when it sends
	 * the registration request and prints it in its restart log.
	 */
	static int mStarted = 0;
	
	/**
	 * Value of the "gologin" extra, defaulting to 0 when it is absent, passed unchanged to
	 * whichever activity proceed opens.
	 */
	private int mnGoLoginPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FirebaseAnalyticLog.getInstance().startFirebaseAnalytics(this);

		mnGoLoginPage = getIntent().getIntExtra("gologin", 0);
		
		setContentView(R.layout.activity_splash);

		ImageView ivBackground = (ImageView) findViewById(R.id.splash_bg);
		Picasso.with(this).load(R.drawable.splash_bg).into(ivBackground);

		// Init may return at once and reschedule itself, so nothing that follows this call can
		// assume registration has started.
		Init();
		
	}

	/**
	 * Polls every 5 ms on the main thread until the advertising id check passes, then sets
	 * preferences and the locale and posts the registration. proceedFailure's retry button also
	 * calls it, so each retry repeats these steps and sends a new request.
	 */
	private void Init() {
		// now, wait on advertise id
		if(Defines.advertiseID(this) == "")
		{
			// The handler binds to the current looper and the retry goes through a posted
			// runnable, not direct recursion, so a long wait does not deepen the call stack.
			new android.os.Handler().postDelayed(
				new Runnable() {
					public void run()
					{
						Init();
					}
				}, 5);

			return;
		}
		
		// These values are written before every registration attempt, including each retry, and
		// replace whatever was stored before.
		UserPreferences.getInstance().setIsPlus(1);
		UserPreferences.getInstance().setLanguage(Defines.LANGUAGE_CN);
		Locale locale = new Locale("za");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Applies the locale to this context's resources, so later getString calls, such as those
		// for the dialog texts, resolve against it.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		SafeJSONObject params = new SafeJSONObject();
		
		ODKLog.v("RESTART", "#2, " + mStarted);
			mStarted = 1;
			
			// 1. get device info and register
			params.put("adid", Defines.advertiseID(this));
			params.put("idfv", Defines.uniqueID(this));
			params.put("appShorterVersion", Information.getInstance().getVersion());
			params.put("appBundleVersion", Information.getInstance().getBuildNumber());
			
			// onSuccess parses the reply and moves on; onFailure and onError both open the retry
			// dialog without reading anything.
			NetworkManager.post(this, "device", "/device", params, new NetworkInterface() {
				@Override
				public void onSuccess(JSONObject object) {
					try {
						ODKLog.d(TAG, object.toString());
						
						// A missing key or wrong type anywhere in this reply throws, and the outer
						// catch turns that into the retry dialog; values already stored before the
						// throw stay stored.
						Information.getInstance().setToken(object.getString("accessToken"));
						// Any nonzero status stores the user guid here, but proceed sends the user
						// straight to MainActivity only for exactly 1; for example, status 2
						// stores the guid and still posts /device/language first.
						if (0 != object.getInt("authStatus"))
						{
							UserPreferences.getInstance().setUserGuid2(object.getString("userGuid"));
							
							// retrieve records save status from watched record ID
							ContinueWatchingManager.getInstance().retriveWatchedRecord();
						}
						else 
						{
							UserPreferences.getInstance().setUserGuid2("");
						}
						
						//check update first
						JSONObject updateObject = object.getJSONObject("update");
						final int bAvailable = updateObject.getInt("available");
						final int bOption = updateObject.getInt("mustUpdate");
						final String url = updateObject.getString("updateUrl");
						
						JSONObject jsonConfiguration = object.getJSONObject("config");
						UserPreferences.getInstance().setSkip(jsonConfiguration.getInt("skip"));
						
						final int authStatus = object.getInt("authStatus");
						UserPreferences.getInstance().setUserGuid(object.getString("accessToken"));

                        // Update of watching log frequency
                        ContinueWatchingManager.updateTime = jsonConfiguration.has("watching_log_frequency") ?
                                jsonConfiguration.getInt("watching_log_frequency") : 60;
                        ContinueWatchingManager.updateTime = 10;

						// Both flags are compared to 1, so any other value counts as no. When an
						// update is offered, the return below skips /user/info completely.
						if (bAvailable == 1) {
							if (bOption == 1)
							{
								// Forced update: the negative button only finishes, so the app
								// cannot continue without updating.
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
										getString(R.string.splash_update_available),
										getString(R.string.splash_update_must),
										getString(R.string.splash_update_update),
										getString(R.string.splash_update_close));
								
								alertDialogHelper.mPositiveClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
										finish();
									}
								};
								alertDialogHelper.mNegativeClickListener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								};
								// Skips showing the dialog if the activity is already finishing,
								// because a window attached to a dying activity throws a bad-token
								// error.
								if (!isFinishing())
								{
									Utils.alertBuild(SplashScreenActivity.this, alertDialogHelper).show();
								}
							}
							else
							{
								// Optional update: the negative button calls proceed with the
								// stored status, so navigation goes on without the /user/info
								// request.
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
										getString(R.string.splash_update_available),
										getString(R.string.splash_update_must),
										getString(R.string.splash_update_update),
										getString(R.string.splash_update_continue));
								
								alertDialogHelper.mPositiveClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(url));
										startActivity(i);
										finish();
									}
								};
								alertDialogHelper.mNegativeClickListener = new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										proceed(authStatus);
									}
								};
								if (!isFinishing())
								{
									Utils.alertBuild(SplashScreenActivity.this, alertDialogHelper).show();
								}
							}
							
							return;
						}
	
						ODKLog.d(TAG, "COMPLETE device");
						
						// Whether this call succeeds or fails, navigation still continues, also when
						// the answer lacks the user object.
						NetworkManager.post(SplashScreenActivity.this, TAG, "/user/info", new SafeJSONObject(),
								new NetworkInterface() {
							@Override
							public void onSuccess(JSONObject object) {
								try {
									JSONObject user = object.getJSONObject("user");
									ODKLog.d("userinfo", user.toString());
									
									FirebaseAnalyticLog.getInstance().setUserInfo(user);
								} catch (Exception e) {
									e.printStackTrace();
								}
								proceed(authStatus);
							}

							@Override
							public void onFailure(JSONObject object) {
								ODKLog.d("GoogleTagManager", "userinfo failure " + object);
								proceed(authStatus);
							}

							@Override
							public void onError(VolleyError error) {
								ODKLog.d("GoogleTagManager", "userinfo error " + error);
								proceed(authStatus);
							}
						});
					} catch (Exception e) {
						// Also catches JSON errors thrown by the update and config fields, so a
						// malformed reply leads to the retry dialog rather than a crash.
						LogController.getInstance().Error(e.getMessage());
						proceedFailure();
					}
				}

				@Override
				public void onFailure(JSONObject object) {
					proceedFailure();
				}

				@Override
				public void onError(VolleyError error) {
					proceedFailure();
				}
			});
		
	}

	/**
	 * Waits SPLASH_TIME_OUT on a new main-thread handler, then picks the destination. A negative
	 * language opens the language menu; status 1 opens MainActivity directly. Any other status
	 * first posts the stored language to /device/language and opens MainActivity only after that
	 * succeeds.
	 */
	void proceed(final int authStatus) {
		new Handler().postDelayed(new Runnable() {
		@Override
			public void run() {
				Class clazz;
				if (UserPreferences.getInstance().getLanguage() < 0) {
					// if we haven't got language yet....
					clazz = MenuLanguageSelectionActivity.class;
				} else if (authStatus == 1) {
					// if we authstatus is 1
					clazz = MainActivity.class;
				} else {
					// send the selected language before opening the main screen
					SafeJSONObject params = new SafeJSONObject();
					
					try {
						params.put("language",  UserPreferences.getInstance().getLanguage());
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
					
					// On failure or error this shows the retry dialog, and retry restarts from
					// device registration in Init, not from this request.
					NetworkManager.post(SplashScreenActivity.this, "MenuLanguageSelectionActivity", "/device/language", params,
							new NetworkInterface() {
						@Override
						public void onSuccess(JSONObject object) {
							Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
							intent.putExtra("gologin", mnGoLoginPage);
							intent.addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}

						@Override
						public void onFailure(JSONObject object) {
							proceedFailure();
						}

						@Override
						public void onError(VolleyError error) {
							proceedFailure();
						}
					});

					// This branch launches its activity from the network callback, so returning
					// here keeps the shared launch code below from also running.
					return;
				}

				ODKLog.d(TAG,"GO LOGIN #1: "+ mnGoLoginPage);
				Intent intent = new Intent(SplashScreenActivity.this, clazz);
				intent.putExtra("gologin", mnGoLoginPage);
				// CLEAR_TASK with NEW_TASK removes the splash and anything under it from the task,
				// so Back cannot return here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}, SPLASH_TIME_OUT);
	}
	
	/**
	 * Shared error path for registration and the language call. Retry runs Init again, which
	 * re-registers from scratch; close finishes the activity. An exception while building or
	 * showing the dialog is logged with its stack trace rather than thrown.
	 */
	public void proceedFailure() {
		try {
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
					getString(R.string.error_networkweak_title),
					getString(R.string.error_networkweak),
					getString(R.string.error_retry),
					getString(R.string.close));
			alertDialogHelper.mPositiveClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Init();
				}
			};
			alertDialogHelper.mNegativeClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
				}
			};
			if (!isFinishing())
			{
				Utils.alertBuild(SplashScreenActivity.this, alertDialogHelper).show();
			}
		} catch (Exception e) {
			LogController.getInstance().Error(e.getMessage()
					+ "[" + Arrays.toString(e.getStackTrace()) + "]");
		}
	}
	
	//============================================================================
			// 			Check & request permission managements
	//============================================================================
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

	/**
	 * For request code 1, a grant, or a denial the system still allows to be explained, recreates
	 * the activity, so onCreate and Init run again; a denial that cannot be asked again shows a
	 * toast and finishes. Other request codes are passed to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				for (String permission : permissions)
				{
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						// Permission Granted
						this.recreate();
					}
					else
					{
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
						{
							this.recreate();
						}
						else
						{
							ToastCompat.makeText(this,
									getString(R.string.request_runtime_permission_external_storage_check),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Returns true below API 23 or when the permission is already held. Otherwise it starts a
	 * request, through an explanation dialog when the system asks for a rationale, and returns
	 * false; the answer arrives in onRequestPermissionsResult.
	 */
	private boolean checkPermissionREAD_EXTERNAL_STORAGE(final Context context)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int currentAPIVersion = Build.VERSION.SDK_INT;
			if (currentAPIVersion >= Build.VERSION_CODES.M)
			{
				if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
				{
					if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						showDialog(context.getString(R.string.request_runtime_permission_external_storage), context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
					else
					{
						ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
					}
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * The dialog can be cancelled and has only a positive button, so dismissing it requests
	 * nothing and leaves the permission ungranted.
	 */
	private void showDialog(String msg, final Context context, final String permission)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setCancelable(true);
		alertBuilder.setTitle(context.getString(R.string.request_runtime_permission_necessary));
		alertBuilder.setMessage(msg + context.getString(R.string.request_runtime_permission_is_necessary));
		alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ActivityCompat.requestPermissions((Activity) context, new String[] {permission}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
}
