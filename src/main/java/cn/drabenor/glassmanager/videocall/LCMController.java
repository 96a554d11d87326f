/*
 * Drives an external companion app through intents: it launches the app's activity, sends it
 * commands as ordered broadcasts addressed to its package, and reports replies and status updates
 * to an LCMMessageSink. startListening must run first, because it stores the Context and sink that
 * every other call uses and registers the single receiver for both status broadcasts and package
 * add, change and remove events. Every command first passes checkCanCall, which checks the
 * installed build and, if the app is missing or too old, starts installing a bundled APK asset.
 * Command replies come back to the same receiver as the ordered broadcast's final result. Status
 * broadcasts refresh cached running, live and stream fields that the getters read. Variables set
 * with setVarName can be held in a bundle and merged into the next start command.
 */
package cn.drabenor.glassmanager.videocall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LCMController 
{
	public static final String TAG = "LCMController";
	
	public static final int REQUEST_INSTALL = 0x241;
	/**
	 * A resolved package whose versionCode is below this makes isGalnoToMobileInstalled return
	 * APP_VER_NOT_OK.
	 */
	public static final int MIN_ACCEPTABLE_LCM_BUILD = 0x1c5;
	public static final int APP_NOT_INSTALLED = 0x0;
	public static final int APP_VER_NOT_OK = 0x1;
	public static final int APP_VER_OK = 0x2;
	
	/**
	 * Mode values are sent as the "mode" extra of a start command; modes 3 to 5 also carry an
	 * "lluser" name.
	 */
	public static final int MODE_LOCAL_RECORD = 0x1;  // local only
	public static final int MODE_STREAM_ARCHIVE = 0x0; // stream+archive
	public static final int MODE_STREAM_ONLY = 0x2; // streaming only
	public static final int MODE_2WAY_STREAM_ARCHIVE = 0x3; // stream+archive+two-way call
	public static final int MODE_2WAY_STREAM_ONLY = 0x4; // streaming only + two-way call
	public static final int MODE_UNDEF = -1;
	public static final int MODE_VIEWER = 0x5;
	
	/**
	 * Values reported in the "outgoing" and "incoming" extras of type-2 status broadcasts.
	 */
	public static final int STREAM_OFF = 0;
	public static final int STREAM_STARTING = 1;
	public static final int STREAM_RUNNING = 2;
	public static final int STREAM_STOPPED = 3;
	

    private final static String appPackage = "com.galnoto.mobile";
    /**
     * rcAction resolves and launches the app's activity; rcMessage is the action of command
     * broadcasts and of their returned results; statusMessage carries broadcasts the app sends on
     * its own.
     */
    private final static String rcAction = appPackage+".action.REQUEST_LCM";
    private final static String rcMessage = appPackage+".action.LCM_RC";
    private final static String statusMessage = appPackage+".action.LCM_MESSAGE";

	private Context mContext;
	private LCMMessageReceiver mReceiver = null;
	private LCMMessageSink mSink = null;
	/**
	 * Set by start and stop commands; when their reply arrives with RESULT_FIRST_USER, the
	 * receiver brings the app's activity to the front and clears the flag.
	 */
	private boolean mToForeground = false;
	/**
	 * True makes setVarName buffer values in mVarBundle; false sends each one at once as a setvar
	 * command.
	 */
	private boolean mBundleSetVar = true;
	/**
	 * Pending variables keyed "var_<name>"; the next start command consumes them and resets this
	 * to null.
	 */
	private Bundle mVarBundle = null;
	/**
	 * versionCode from the last successful lookup; once it reaches the minimum, checkCanCall skips
	 * the package lookup.
	 */
	private int mLCMBuild = 0;
	
	final String mDefInstAsset = "GalnoToMobile.apk";

	/**
	 * Status cache written only by the receiver from status broadcasts and read by the getters
	 * below.
	 */
	private boolean mLCMRunning = false;
	private int mLCMSwType = 0;
	private String mLCMSwVersion = "";
	private boolean mLCMLive = false;
	private boolean mLCMFg = false;
	private int mLCMOutgoingState = STREAM_OFF;
	private int mLCMIncomingState = STREAM_OFF;
	private int mLCMOpMode = MODE_UNDEF;
	private String mLCMOutgoingUser = "";
	private String mLCMIncomingUser = "";
	
	public LCMController()
	{
		// Created once, so the instance registered in startListening is also the result receiver
		// given to sendOrderedBroadcast.
		mReceiver = new LCMMessageReceiver();
	}

	
	public synchronized void startListening( Context c, LCMMessageSink sink )
	{
		mContext = c;
		mSink = sink;
		IntentFilter filter = new IntentFilter();
		filter.addAction(statusMessage);
		// The same receiver is registered under two filters, so one unregisterReceiver call
		// removes both.
		mContext.registerReceiver( mReceiver, filter );
			
		IntentFilter filterPkg = new IntentFilter();
		filterPkg.addAction(Intent.ACTION_PACKAGE_ADDED);
		filterPkg.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filterPkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, and a filter without this scheme would not
		// match them.
		filterPkg.addDataScheme("package");
		mContext.registerReceiver( mReceiver, filterPkg );
	}
	
	public synchronized void stopListening()
	{
		Log.d( TAG, "stopListening, mActivity.unregisterReceiver(mReceiver)" );
		// Unregistering a receiver that was never registered, or before any context is stored,
		// throws; the exception is only printed.
		try {
			mContext.unregisterReceiver( mReceiver );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Resolves whichever activity handles rcAction and checks that package's versionCode, caching
	 * it in mLCMBuild; returns APP_NOT_INSTALLED when nothing resolves or the lookup throws.
	 */
	public int isGalnoToMobileInstalled()
	{
		int isInst = APP_NOT_INSTALLED;
		Intent baseIntent = new Intent(rcAction); 
		PackageManager pm = mContext.getPackageManager();
		ComponentName cn1 = baseIntent.resolveActivity(pm);
		if( cn1 != null )
		{
            try
            {
	            PackageInfo pi = pm.getPackageInfo(cn1.getPackageName(), 0);
	            if( pi != null )
	            {
	            	int build = pi.versionCode;
	            	mLCMBuild = build;
	            	if(build < MIN_ACCEPTABLE_LCM_BUILD)
	            		isInst = APP_VER_NOT_OK;
	            	else
	            		isInst = APP_VER_OK;
	            }
            } catch (Exception ex)
            {
            	
            }
		}
		return isInst;
	}
	
	/**
	 * Returns true without a lookup when the cached build is already high enough; otherwise
	 * re-checks, and on failure tells the sink and starts the installer for mDefInstAsset before
	 * returning false.
	 */
	public final boolean checkCanCall()
	{
		boolean rv = true;
        if( (mLCMBuild < MIN_ACCEPTABLE_LCM_BUILD) && (isGalnoToMobileInstalled() != APP_VER_OK) )
        {
        	rv = false;
        	if( mSink != null )
        		mSink.onTextMessage("Need to install application to continue");
        	installAppUnconditional(mDefInstAsset);
        }
        return rv;
	}

	/**
	 * Launches the activity directly instead of broadcasting; pending variables ride along as
	 * launch extras, and mVarBundle is cleared even when mBundleSetVar is false.
	 */
	public void startGalnoToMobileInConfModeInBg()
	{
		mToForeground = false;
		Bundle b = new Bundle();
		b.putString("command", "startrcconfuiinbg");
		if( mVarBundle != null )
		{

			if( mBundleSetVar )
				b.putAll( mVarBundle );
			mVarBundle = null;			
		}
		startGalnoToMobile( b );
	}
	
	public void startGalnoToMobile()
	{
		startGalnoToMobile( null );
	}
	
	public void exitGalnoToMobile()
	{
		sendExitCommand();
	}
	
	public void startStreamAndArchive()
	{
		sendStartCommand( MODE_STREAM_ARCHIVE, null );
	}
	
	public void startLocalRecording()
	{
		sendStartCommand( MODE_LOCAL_RECORD, null );
	}

	public void startStreamOnly()
	{
		sendStartCommand( MODE_STREAM_ONLY, null );
	}

	public void startDuettoAndArchive( String lluser )
	{
		sendStartCommand( MODE_2WAY_STREAM_ARCHIVE, lluser );
	}

	public void startDuettoStreamOnly( String lluser )
	{
		sendStartCommand( MODE_2WAY_STREAM_ONLY, lluser );
	}

	public void startViewer( String lluser )
	{
		sendStartCommand( MODE_VIEWER, lluser );
	}
	
	public void setBundleSetVar(boolean b)
	{
		mBundleSetVar = b;
	}

	public final boolean isLCMRunning()
	{
		return mLCMRunning;
	}
	
	public final String getLCMVersion()
	{
		return mLCMSwVersion;
	}

	public final boolean isLCMInLiveMode()
	{
		return mLCMLive;
	}
	
	public final boolean isLCMInForeground()
	{
		return mLCMFg;
	}
	
	/**
	 * The capability code comes from the last type-0 status broadcast; before one arrives it is 0,
	 * so both support checks return false.
	 */
	public final boolean isOutgoingSupported()
	{
		return (mLCMSwType == 33) || (mLCMSwType == 34);
	}

	public final boolean isIncomingSupported()
	{
		return (mLCMSwType == 34) || (mLCMSwType == 36);
	}

	public final int getLCMLiveMode()
	{
		return mLCMOpMode;
	}
	
	public final boolean isOutgoingSupportedInMode()
	{
		// Outgoing is allowed in modes 0 to 4, which excludes MODE_VIEWER and MODE_UNDEF.
		return isOutgoingSupported() && (mLCMOpMode >= 0) && (mLCMOpMode <  5);
	}
	
	public final boolean isOutgoingStreamSupportedInMode()
	{
		return isOutgoingSupportedInMode() && (mLCMOpMode != MODE_LOCAL_RECORD);
	}
	
	public final boolean isIncomingStreamSupportedInMode()
	{
		// Incoming is allowed in modes 3, 4 and 5: the two-way modes and the viewer.
		return isIncomingSupported() && (mLCMOpMode >= 3) && (mLCMOpMode <= 5);
	}
	
	public final int getOutgoingState()
	{
		return mLCMOutgoingState;
	}

	public final int getIncomingState()
	{
		return mLCMIncomingState;
	}

	public final String getOutgoingUser()
	{
		return mLCMOutgoingUser;
	}

	public final String getIncomingUser()
	{
		return mLCMIncomingUser;
	}
	
	private void sendExitCommand()
	{
		Bundle b = new Bundle();
		b.putString("command", "exit");
		sendLCMMessageGetResult( b );
	}
	
	/**
	 * Brings the app's UI to the front once the stop succeeds; sendStopCommandNoForeground does
	 * not.
	 */
	public void sendStopCommand()
	{
		mToForeground = true;
		Bundle b = new Bundle();
		b.putString("command", "stop");
		sendLCMMessageGetResult( b );
	}

	public void sendStopCommandNoForeground()
	{
		mToForeground = false;
		Bundle b = new Bundle();
		b.putString("command", "stop");
		sendLCMMessageGetResult( b );
	}

	public void sendStatusCommand()
	{
		Bundle b = new Bundle();
		b.putString("command", "status");
		sendLCMMessageGetResult( b );
	}
	
	private void startGalnoToMobile( Bundle b )
	{
		// FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity; the
		// launch is kept out of recents.
		if( checkCanCall() )
		{
			Intent intent = new Intent(rcAction); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			if( b != null )
				intent.putExtras( b );
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(intent);
		}
	}

	private void sendStartCommand( int mode, String lluser )
	{
		// On a successful reply the receiver brings the UI forward; if no receiver answers, it
		// launches the activity with these same extras instead.
		mToForeground = true;
		Bundle b = new Bundle();
		b.putString("command", "start");
		b.putInt("mode", mode);
		// Only the two-way and viewer modes send the user name, so it is ignored for modes 0 to 2.
		if( (mode >= 3) && (mode <= 5) )
			b.putString("lluser", lluser);
		if( mVarBundle != null )
		{

			if( mBundleSetVar )
				b.putAll( mVarBundle );
			mVarBundle = null;			
		}
		sendLCMMessageGetResult( b );
	}
	
	/**
	 * The value comes back through the sink's onVarGetValue once the app answers.
	 */
	public void getVarName( String varname )
	{
		Bundle b = new Bundle();
		b.putString("command", "getvar");
		b.putString("var", varname);
		sendLCMMessageGetResult( b );
	}
	
	/**
	 * Example: setVarName("x","1") with buffering on stores "var_x"="1" for the next start
	 * command; setting a name again overwrites the buffered value.
	 */
	public void setVarName( String varname, String value )
	{
		if( mBundleSetVar )
		{
			if( mVarBundle == null )
				mVarBundle = new Bundle();
			mVarBundle.putString("var_"+varname, value);
		}  else
			setVarNameDirect( varname, value );
	}
	
	public void setVarNameDirect( String varname, String value )
	{
		Bundle b = new Bundle();
		b.putString("command", "setvar");
		b.putString("var", varname);
		b.putString("value", value);
		sendLCMMessageGetResult( b );
	}

	public void embedMeta( String type, String meta )
	{
		Bundle b = new Bundle();
		b.putString("command", "sendmeta");
		b.putString("type", type);
		b.putString("value", meta);
		sendLCMMessageGetResult( b );
	}
	
	/**
	 * Null or empty arguments are left out, so the app only receives the fields that were given.
	 */
	public void updateGPS( String lat, String lon, String alt, String spd, String crs, String acc, String date, String time )
	{
		Bundle b = new Bundle();
		b.putString("command", "sendgps");
		if( (lat != null) && (lat.length() > 0))
			b.putString("var_lat", lat);
		if( (lon != null) && (lon.length() > 0))
			b.putString("var_lon", lon);
		if( (alt != null) && (alt.length() > 0))
			b.putString("var_alt", alt);
		if( (spd != null) && (spd.length() > 0))
			b.putString("var_spd", spd);
		if( (crs != null) && (crs.length() > 0))
			b.putString("var_crs", crs);
		if( (acc != null) && (acc.length() > 0))
			b.putString("var_acc",acc);
		if( (date != null) && (date.length() > 0))
			b.putString("var_dat", date);
		if( (time != null) && (time.length() > 0))
			b.putString("var_tim", time);
		sendLCMMessageGetResult( b );
	}

	private void sendLCMMessageGetResult( Bundle b )
	{
		// setPackage limits delivery to the app's package. mReceiver receives the final result and
		// the initial code is RESULT_OK, so if the code is still RESULT_OK when it returns, no one
		// in the app handled the broadcast.
		if( checkCanCall() )
		{
			Intent intent = new Intent(rcMessage); 
			intent.setPackage(appPackage);
			if( b != null )
				intent.putExtras( b );
			if( mContext != null )
				mContext.sendOrderedBroadcast( intent, null, mReceiver, null, Activity.RESULT_OK, null, null );
		}
	}
	

	/**
	 * Returns true without installing when a build that is new enough is already present.
	 */
	public boolean installApp( String assetPackageName ) 
	{
		boolean rv = false;
		if( isGalnoToMobileInstalled() == APP_VER_OK )
			rv = true;
		else
			rv = installAppUnconditional(assetPackageName);
		return rv;
	}
	

	/**
	 * true only means the installer activity was started, not that installation succeeded; a null
	 * or empty asset name or any exception gives false.
	 */
	public boolean installAppUnconditional( String assetPackageName ) 
	{
		boolean res = true;
		try
		{
			if( (assetPackageName != null) && (!assetPackageName.equals("")) )
			{
				int sdkVersion = Integer.parseInt( Build.VERSION.SDK );
				// Below Ice Cream Sandwich the generic VIEW action opens the package archive; from
				// that level on, the dedicated install action accepts the replace and result
				// extras.
				Intent i = new Intent( sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Intent.ACTION_VIEW : Intent.ACTION_INSTALL_PACKAGE );
				File pFN = prepareApk( assetPackageName );
				i.setDataAndType( Uri.fromFile(pFN),"application/vnd.android.package-archive" );
				i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					i.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
					i.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
					i.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				}
				mContext.startActivity(i);
			} else res = false;
		}  catch (Exception e)
		{
			res = false;
		}
		return res;
	}
	
	/**
	 * Copies the asset into the app's private files as "tmp.apk", overwriting any earlier copy. It
	 * is world-readable so the system installer can open it. Errors are swallowed and the path is
	 * returned anyway, so a failed copy leaves a missing or partial file.
	 */
	@SuppressLint("WorldReadableFiles")
	private File prepareApk( String assetName )
	{
		 InputStream is = null;
		 byte[] buffer = new byte[8192];
		 int n;
		 FileOutputStream fout = null;
		 try 
		 {
		     is = mContext.getResources().getAssets().open(assetName);
		     fout = mContext.openFileOutput("tmp.apk",Context.MODE_WORLD_READABLE);
		     // read returns -1 only at end of stream, which ends the loop.
		     while((n=is.read(buffer))>=0){
		    	 fout.write(buffer,0,n);
		     }
		 }catch(Exception ex)
		 {}  finally
		 {
			 if( is != null )
			 {
				 try
				 {
					 is.close();
				 }  catch (Exception e) {}
			 }
			 if(fout != null)
			 {
				 try
				 {
					 fout.close();
				 }  catch (Exception e) {}
			 }
		 }
		 return mContext.getFileStreamPath("tmp.apk");
	}

	/**
	 * Handles three kinds of intent: results of its own command broadcasts, status broadcasts from
	 * the app, and package events.
	 */
	private class LCMMessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if( action != null )
			{
				if( action.equals(rcMessage) )
				{
					// The result is delivered on the original intent, so the command sent is read
					// back from its extras.
					String command = intent.getStringExtra("command");
					// Result data, code and extras are whatever the last receiver in the ordered
					// chain left.
					String msg = getResultData();
					int ret = getResultCode();
					if( msg == null )
						msg = "";
					if( command.equals("getvar") )
					{
						String val = getResultExtras(true).getString("value");
						if( val == null )
							val = "";
						String var = intent.getStringExtra("var");
						if( var == null )
							var = "";
						mSink.onVarGetValue( var, val, ret );
					} else if( command.equals("setvar") )
					{
						String val = intent.getStringExtra("value");
						if( val == null )
							val = "";
						String var = intent.getStringExtra("var");
						if( var == null )
							var = "";
						mSink.onVarSetValue( var, val, ret );
					}
					// the initial result code is still set when nobody answered the broadcast
					if( ret == Activity.RESULT_OK )
					{
						// A start that no one answered falls back to launching the activity with a
						// clone of the original extras; the flag is cleared because this launch
						// already shows the UI.
						mSink.onTextMessage("GalnoTo app is not running.");
						if( command.equals("start") )
						{
							Bundle b = intent.getExtras();
							if( b != null )
							{
								mToForeground = false;
								startGalnoToMobile((Bundle)b.clone());
							}
						}
					}  else 
					{
						if( ret == Activity.RESULT_FIRST_USER )
						{
							// RESULT_FIRST_USER is treated as success; getvar and setvar replies
							// were already passed to the variable callbacks, so they get no text
							// message.
							if( !(command.equals("getvar") ||  command.equals("setvar")) )
							{
								String unm = getResultExtras(true).getString("UNM");
								boolean livemode = getResultExtras(true).getBoolean("livemode");
								int mode = getResultExtras(true).getInt("mode");
								if( (command != null) && (command.equals("status")) ) 
									mSink.onTextMessage("Success: "+msg+(unm != null ? (" Galnoto User="+unm) : "") + 
											" livemode="+livemode + " mode="+mode);
								else
									mSink.onTextMessage("Success: "+msg+(unm != null ? (" Galnoto User="+unm) : ""));
							}
						}  else
						{
							mSink.onTextMessage("Error: "+msg);
						}
					}
					// The flag is cleared on every reply, but the UI is only brought forward on
					// success.
					if( mToForeground )
					{
						mToForeground = false;
						if( ret == Activity.RESULT_FIRST_USER )
							startGalnoToMobile(null);
					}
				}  else if( action.equals(statusMessage) )
				{
					// Previous values are kept so the change callbacks below fire only on an
					// actual difference.
					int OldLCMOutgoingState = mLCMOutgoingState;
					int OldLCMIncomingState = mLCMIncomingState;
					String OldLCMOutgoingUser = mLCMOutgoingUser;
					String OldLCMIncomingUser = mLCMIncomingUser;
					boolean bStt = false;
					boolean bFunc = false;
					// Type 0 marks the app as started, with fresh state, capability code and
					// version; type 1 marks it stopped; type 2 updates live mode and stream
					// details.
					int type = intent.getIntExtra("type",-1);
					if( type == 0 )
					{
						bStt = !mLCMRunning;
						mLCMRunning = true;
						mLCMSwType = intent.getIntExtra("code",-1);
						mLCMSwVersion = intent.getStringExtra("version");
						mLCMLive = mLCMFg = false;
						mLCMOutgoingState = mLCMIncomingState = LCMController.STREAM_OFF;
						mLCMOpMode = MODE_UNDEF;
						mLCMOutgoingUser = mLCMIncomingUser = "";
						mSink.onLCMState(true);
					}  else if( type == 1 )
					{
						bStt = mLCMRunning;
						mLCMRunning = false;
						mLCMLive = mLCMFg = false;
						mLCMOutgoingState = mLCMIncomingState = LCMController.STREAM_OFF;
						mLCMOpMode = MODE_UNDEF;
						mLCMOutgoingUser = mLCMIncomingUser = "";
						mSink.onLCMState(false);
					}  else  if( type == 2 )
					{
						bFunc = true;
						// bStt records whether the running flag actually flips, for example a
						// type-2 broadcast that arrives before any type 0.
						bStt = !mLCMRunning;
						mLCMRunning = true;
						mLCMLive = intent.getBooleanExtra("livemode", false);
						mLCMFg = intent.getBooleanExtra("fg", false);
						if( !mLCMLive )
						{
							mLCMOutgoingState = mLCMIncomingState = LCMController.STREAM_OFF;
							mLCMOpMode = MODE_UNDEF;
							mLCMOutgoingUser = mLCMIncomingUser = "";
						}  else
						{
							mLCMOutgoingState = intent.getIntExtra("outgoing", LCMController.STREAM_OFF);
							mLCMIncomingState = intent.getIntExtra("incoming", LCMController.STREAM_OFF);
							mLCMOpMode = intent.getIntExtra("mode", LCMController.MODE_UNDEF);
							String sIU = intent.getStringExtra("lluser");
							mLCMIncomingUser = sIU == null ? "" : sIU;
							String sOU = intent.getStringExtra("UNM");
							mLCMOutgoingUser = sOU == null ? "" : sOU;
						}
					}
					// Example: a type-1 broadcast while already stopped leaves bStt false, so this
					// callback is skipped.
					if( bStt )
						mSink.onLCMState(mLCMRunning);
					if( (OldLCMOutgoingState != mLCMOutgoingState) || (!OldLCMOutgoingUser.equals(mLCMOutgoingUser)))
					{
						// isLocal is true only in local-record mode, which has no stream.
						mSink.onOutgoingChange(mLCMOutgoingState, mLCMOutgoingUser, mLCMOpMode == LCMController.MODE_LOCAL_RECORD);
					}
					if( (OldLCMIncomingState != mLCMIncomingState) || (!OldLCMIncomingUser.equals(mLCMIncomingUser)))
					{
						mSink.onIncomingChange(mLCMIncomingState, mLCMIncomingUser);
					}
					// Sent on every type-2 broadcast, even when the live flag did not change.
					if( bFunc )
						mSink.onLCMLiveChange( mLCMLive );
				}  else if( action.equals(Intent.ACTION_PACKAGE_ADDED) )
				{
					if( getPackageName(intent).equals(appPackage) )
						mSink.onPackageChange();
				}  else if( action.equals(Intent.ACTION_PACKAGE_CHANGED) )
				{
					if( getPackageName(intent).equals(appPackage) )
						mSink.onPackageChange();
				}  else if( action.equals(Intent.ACTION_PACKAGE_REMOVED) )
				{
					if( getPackageName(intent).equals(appPackage) )
						mSink.onPackageChange();
				}
			}
		}
    }
	
	/**
	 * Callbacks run from onReceive, which for receivers registered without a handler runs on the
	 * main thread.
	 */
	public abstract static class LCMMessageSink
	{
		public abstract void onLCMState( boolean isRunning );
		public abstract void onLCMLiveChange( boolean isLive );
		public abstract void onTextMessage( String msg );
	    public abstract void onOutgoingChange( int state, String user, boolean isLocal );
	    public abstract void onIncomingChange( int state, String user );
	    public abstract void onVarGetValue( String name, String value, int ret );
	    public abstract void onVarSetValue( String name, String value, int ret );
	    public abstract void onPackageChange();
	}
	
	
	/**
	 * Example: data "package:com.example.app" yields "com.example.app"; with no data, the empty
	 * string keeps the equals checks above from failing.
	 */
	private final String getPackageName( Intent intent ) 
	{
		Uri uri = intent.getData();
		return uri != null ? uri.getSchemeSpecificPart() : "";
	} 
}
