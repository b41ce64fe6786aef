/*
 * Wraps the Adobe Pass AccessEnabler SDK behind one shared agent that signs the requestor, drives
 * the MVPD login UI inside a caller-supplied ViewGroup, and relays results to listeners. getAgent
 * builds the instance once; the constructor loads the p12 credential from assets, creates the
 * enabler with an AccessEnablerDelegate, and calls setRequestor. Public calls such as authorize,
 * logout, checkAuthentication, checkPreauthorizedResources and getUserMetadata run at once only
 * after the delegate's setRequestorComplete sets the shared AccessEnablerReady flag; otherwise a
 * background thread waits for it. SDK events reach the delegate, which swaps views on the main
 * thread and reports status through the agent's onStatusChange to whichever stored listeners are
 * set.
 */
package com.jalvilix.android.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;
import com.adobe.adobepass.apps.anvato.MvpdListView;
import com.adobe.adobepass.apps.anvato.MvpdLoginWebView;
import com.adobe.adobepass.apps.anvato.SignatureGenerator;
import com.adobe.adobepass.apps.anvato.SigningCredential;
import com.jalvilix.android.player.theme.Factory;
import com.jalvilix.android.player.theme.IAdoblePassLayout;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class used to help the API user to interact with Adobe access enabler with Adobe Pass implementation
 *
 */
public class AdobePassAgent implements AdoblePassCallBackListener{
	private static final String TAG = "AdobePassAgent";
	private String ms_requester_id;
	/**
	 * Sent as the single service-provider URL in setRequestor.
	 */
	private String ms_url;//server url to request adobe pass
	/**
	 * Resource passed to getAuthorization once authentication succeeds.
	 */
	private String ms_channel;
	/**
	 * Set by onPickup, or by the first matching tracking event in sendTrackingData; used to
	 * localize token-failure messages.
	 */
	private String mCurrentMvpdId = null;
	private AccessEnabler mAccessEnabler;
	private AccessEnablerDelegate mAccessEnablerDelegate;
	private Context mContext;
	private String mP12FilePath, mP12Password;
	/**
	 * Singleton instance created by getAgent and returned by getExistentAgent.
	 */
	private static AdobePassAgent m_agent = null;
	/**
	 * Listener for the most recent checkPreauthorizedResources call; it receives
	 * STATUS_CHECK_RESOURCES_DONE.
	 */
	private CallbackListener mCheckResourceCallBack;
	private SignatureGenerator m_signature_generator = null;
	/**
	 * Shared readiness flag and monitor: setRequestorComplete sets isReady and calls notifyAll,
	 * while the waiting threads block on this same object.
	 */
	private AccessEnablerReady mAccessEnablerReady = new AccessEnablerReady();
	/**
	 * Longest wait, in milliseconds, for readiness before a queued call gives up.
	 */
	protected static long ACCESS_ENABLER_SET_TIME_OUT = 1000;
	private MetaDataFetchCallbackListener mMetadataCallBack;
	/**
	 * Each listener stays stored until replaced, and onStatusChange forwards every status to all
	 * of them that are non-null.
	 */
	private CallbackListener m_auth_callBack = null, m_check_callBack = null, m_logout_callback = null;
	/**
	 * Container given to the last authorize call; the reselect button is looked up inside it.
	 */
	private ViewGroup m_wrap_fram;
	/**
	 * Lower-cased MVPD display names allowed in the provider list; null means no filtering.
	 */
	private HashSet<String> m_white_list;
	
	
	/**
	 * Name of the UI theme
	 */
	static public String ms_theme_name = "default";
	/**
	 * Theme-specific builder for the frame, waiting, success and error views; getAgent replaces it
	 * on every call.
	 */
	public static IAdoblePassLayout ms_layout_builder = null;
	
	/**
	 * Holder object so that one instance can serve both as the flag and as the lock for wait and
	 * notifyAll.
	 */
	public static class AccessEnablerReady{
		public boolean isReady = false;
	}
	
	/**
	 * Status values passed to CallbackListener.onStatusChange
	 * 
	 */
	public static final int STATUS_AUTHENTICATING = 0;
	public static final int STATUS_PICKUP_MVPD = 1;
	public static final int STATUS_WEB_LOGIN = 2;
	public static final int STATUS_LOGIN_SUCCESS = 3;
	public static final int STATUS_LOGIN_FAIL = 4;
	public static final int STATUS_TOKEN_REQUEST_FAILED = 5;
	public static final int STATUS_LOGOUT_FINISHED = 6;
	public static final int STATUS_OPERATION_FINISHED_WITHOUT_WEB = 7;
	public static final int STATUS_CHECK_RESOURCES_DONE = 8;
	public static final int STATUS_BEFORE_SHOW_MVPD_LIST = 9;
	/**
	 * Has the same value, 1, as STATUS_PICKUP_MVPD; navigateToUrl sends it just before opening a
	 * login page.
	 */
	public static final int STATUS_LOADING_WEB_LOGIN = 1;
	
	public static final int STATUS_SERVICE_ERROR = -2;
	public static final int STATUS_AUTHENTICATING_CANCELED = -1;
	public static final String PREAUTHORIZED_RESOURCES_KEY = "preauthorizedResources";
	
	public static final int CUSTOM_VIEW_ID_AUTH_WAITING = 1;
	public static final int CUSTOM_VIEW_ID_PAGE_LOADING = 2;
	public static final int CUSTOM_VIEW_ID_LOGIN_SUCCESS = 3;
	public static final int CUSTOM_VIEW_ID_LOGIN_ERROR = 4;
	
	/**
	 * no error
	 */
	public static final int ERROR_ID_NO_ERROR = 0;
	/**
	 * any url error
	 */
	public static final int ERROR_ID_URL_ERROR = 1;
	/**
	 * login get an error
	 */
	public static final int ERROR_ID_LOGIN_ERROR = 2;
	
	/**
	 * call back for adobe pass sdk
	 *
	 */
	public static interface CallbackListener{
		/**
		 * result status
		 * @param id: see STATUS_ values
		 * @param errorCode
		 * @param data: status related data, key -> value pair in data
		 */
		void onStatusChange(int id, int errorCode, Bundle data);
	}
	/**
	 * callback for meta data fetching
	 *
	 */
	public static interface MetaDataFetchCallbackListener {
		/**
		 * call when get a meta data result
		 * @param key: meta data key info
		 * @param status: meta data result details
		 */
		void onFinish(MetadataKey key, MetadataStatus status);
	}
	
	/**
	 * callback for zip code fetching
	 *
	 */
	public static interface ZipCodeFetchCallbackListener {
		/**
		 * call when get a zip code result
		 * @param code: the zip code string, may be null
		 */
		void onFinish(String code);
	}
	/**
	 * Reads the p12 file named by p12_file from the app assets and unlocks it with the password.
	 * The stream is closed in finally even if SigningCredential throws. The signer is built before
	 * createAccessEnabler and setRequestor because setRequestor signs the requester id with it.
	 */
	private AdobePassAgent(Context act, String requester_id, String url, String channel, String p12_file, String p12_password) throws Exception{
		ms_requester_id = requester_id;
		ms_url = url;
		ms_channel = channel;
		mContext = act;
		mP12FilePath = p12_file;
		mP12Password = p12_password;
		JalvilixDebuger.d(TAG, "Adobe Server url:" + url);
		if (m_signature_generator == null) {
			InputStream ksInputStream = mContext.getResources().getAssets().open(mP12FilePath);
			SigningCredential signingCredential;
			try {
				signingCredential = new SigningCredential(ksInputStream, mP12Password);
			} finally {
				ksInputStream.close();
			}
			m_signature_generator = new SignatureGenerator(signingCredential);
			createAccessEnabler();
			// The requestor is set once the enabler exists; only setRequestorComplete makes the agent ready.
			setRequestor();
		}
	}
	
	/**
	 * Use this function to get the AdobePassAgent instance if already created
	 * @return AdobePassAgent instance. If it is not created, then return null.
	 */
	public static AdobePassAgent getExistentAgent()
	{
		// May return null before the first successful getAgent call.
		return m_agent;
	}

	/**
	 * Use this function to get an AdobePassAgent instance. Please don't use AdobePassAgent's constructor
	 * @param act: the context
	 * @param requester_id: requester id
	 * @param url server url, such as: https://sp.auth.adobe.com/adobe-services
	 * @param theme_name: UI layout resource file's name
	 * @param p12_file: the name of p12 file
	 * @param p12_password: the password of p12 file
	 * @return the AdobePassAgent instance
	 */
	public static AdobePassAgent getAgent(Context act, String requester_id, String url,
			String channel, String theme_name, String lan_name, String p12_file, String p12_password) throws Exception
	{
		// Localized text and the layout builder are set up on every call, even when the agent
		// already exists.
		JalvilixLocateText.init(act, lan_name, "es");
		ms_theme_name = theme_name;
		ms_layout_builder = Factory.getAdobePassLayout(act, theme_name);
		// Only the first call builds the agent, so requester id, URL, channel and credentials from
		// later calls are ignored.
		if(m_agent == null)
			m_agent = new AdobePassAgent(act, requester_id, url, channel, p12_file, p12_password);
		return m_agent;
	}

	/**
	 * Signs the requester id and registers it with the single URL ms_url. The SDK answers through
	 * the delegate's setRequestorComplete, and only that callback marks the agent ready.
	 */
	public void setRequestor() throws AccessEnablerException{
		ArrayList<String> spUrls = new ArrayList<String>();
		spUrls.add(ms_url);
		String signatured = m_signature_generator.generateSignature(ms_requester_id);
		mAccessEnabler.setRequestor(ms_requester_id, signatured, spUrls);		
		JalvilixDebuger.d(TAG, "setRequestor ");
	}
	
	/**
	 * The delegate gets this agent as its status listener, so SDK events flow back into
	 * onStatusChange.
	 */
	private void createAccessEnabler() throws Exception
	{
		JalvilixDebuger.printCallingTrace();
    	mAccessEnabler = AccessEnabler.Factory.getInstance(mContext);
		mAccessEnablerDelegate = new AccessEnablerDelegate(mContext, this, mAccessEnabler);
		mAccessEnabler.setDelegate(mAccessEnablerDelegate);
		JalvilixDebuger.d(TAG, "AccessEnablerDelegate is setup");
	}
	
	/**
	 * Provider white list for user to choose.
	 * @param mvpds Adobe MVPD list of providers that allow user to choose
	 */
	public void setWhiteList(String[] mvpds)
	{
		// A null or empty array leaves any earlier whitelist in place instead of clearing it.
		if(mvpds == null || mvpds.length == 0)
		{
			return;
		}
		m_white_list = new HashSet<String>();
		for(String mvpd : mvpds)
		{
			// Lower-cased so that showMvpdList can match display names without regard to case.
			m_white_list.add(mvpd.toLowerCase());
		}
	}
	
	/**
	 * Start an Adobe authorize process, will let user pickup an MVPD, or select MVPD automatically
	 * @param wrapeFrame: The container view group to attach the UI
	 * @param callBack: call back for authorize process
	 * 
	 */
	public void authorize(final ViewGroup wrapeFrame, final CallbackListener callBack)
	{
		// When not ready, the call is handed to runAfterAccessEnablerReady, which then runs it on
		// a background thread.
		if(mAccessEnablerReady.isReady)
			_authorize(wrapeFrame, callBack);
		else
		{
			runAfterAccessEnablerReady(new Runnable() {					
				@Override
				public void run() {
					_authorize(wrapeFrame, callBack);
				}
			}, callBack);
		}
	}
	
	/**
	 * Attaches the theme frame to wrapeFrame, shows a waiting view in its control area, and starts
	 * getAuthentication. The delegate's container must be set before getAuthentication, because
	 * delegate callbacks draw the MVPD list, web page, success or error views into it.
	 */
	private void _authorize(final ViewGroup wrapeFrame, final CallbackListener callBack)
	{
		m_auth_callBack = callBack;
		m_wrap_fram = wrapeFrame;
		View wrappe_view =  ms_layout_builder.getFrameLayout();
		wrapeFrame.addView(wrappe_view);
		final ViewGroup container = (ViewGroup) ms_layout_builder.getViewByName(wrapeFrame, "VIEW_ID_CONTROL_AREA");
		View cancel = ms_layout_builder.getViewByName(wrapeFrame, "VIEW_NAME_CANCEL");
		cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// logout(null) clears the stored logout listener, so only the cancel status below
				// reaches the caller as a logout result.
				logout(null);
				callBack.onStatusChange(AdobePassAgent.STATUS_AUTHENTICATING_CANCELED, ERROR_ID_NO_ERROR, null);
			}
		});
		JalvilixDebuger.d(TAG, "before getAuthentication");
		mAccessEnablerDelegate.setContainer(container);
		showWaitingView(AdobePassAgent.CUSTOM_VIEW_ID_AUTH_WAITING, mContext, container);
		mAccessEnabler.getAuthentication();
		// The reselect button is optional in a theme; without it no re-selection handler is
		// installed.
		View reselect_btn = ms_layout_builder.getViewByName(m_wrap_fram, "VIEW_NAME_RESELECT_MVPD_BUTTON");
		if(reselect_btn != null)
		{
			JalvilixDebuger.d(TAG, "reselect button is existence");
			reselect_btn.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					JalvilixDebuger.d(TAG, "RESELECT_MVPD_BUTTON Clicked");					
					// One-shot listener: it clears itself on the first status after logout and
					// then restarts authentication, so the user sees the MVPD choice again.
					m_logout_callback = new CallbackListener(){
						@Override
						public void onStatusChange(int status, int errorCode,
								Bundle data) {
							m_logout_callback = null;
							JalvilixDebuger.d(TAG, "status:" + status);
							// Posted to the main looper because the status may arrive off the UI
							// thread and this code changes views.
							Handler mHandler = new Handler(mContext.getMainLooper());
							mHandler.post(new Runnable() {public void run() {try{							    
								mAccessEnablerDelegate.setContainer(container);
								showReselectButton(false);
								mAccessEnabler.getAuthentication();
							}catch (Exception e) {e.printStackTrace();}}});
						}
					}; 
					mAccessEnabler.logout();
				}
			});
		}
	}
	/**
	 * cid is not used in choosing the view; the builder's single waiting view replaces the whole
	 * container content.
	 */
	private void showWaitingView(final int cid, Context act, final ViewGroup container)
	{
		Handler mHandler = new Handler(act.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				container.removeAllViews();
				container.addView(ms_layout_builder.getWaitingView());
			}
		});
	}

	/**
	 * Start an Adobe logout process
	 * @param callBack: call back to process logout result
	 */
	public void logout(final CallbackListener callBack){
		if(mAccessEnablerReady.isReady)
			_logout(callBack);
		else
		{
			runAfterAccessEnablerReady(new Runnable() {					
				@Override
				public void run() {
					_logout(callBack);
				}
			}, callBack);
		}
	}
	
	private void _logout(CallbackListener callBack)
	{
		// The listener is stored before logout so that the resulting status finds it in
		// onStatusChange.
		m_logout_callback = callBack;
		mAccessEnabler.logout();
	}
	
	/**
	 * Starts a thread that runs the task at once if ready, otherwise waits up to
	 * ACCESS_ENABLER_SET_TIME_OUT on the shared monitor. It checks the flag again after the wait,
	 * because the wait also ends on timeout: for example, with no setRequestorComplete within 1000
	 * ms the listener gets STATUS_SERVICE_ERROR, while a notifyAll at 300 ms runs the task then.
	 * The task and the error callback both run on this background thread.
	 */
	private void runAfterAccessEnablerReady(final Runnable run, final CallbackListener callBack)
	{
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mAccessEnablerReady.isReady)
				{
					run.run();
					return;
				}
				try {
					synchronized(mAccessEnablerReady)
					{
						mAccessEnablerReady.wait(ACCESS_ENABLER_SET_TIME_OUT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mAccessEnablerReady.isReady)
				{
					run.run();
				} 
				else if(callBack != null) 
				{
					callBack.onStatusChange(STATUS_SERVICE_ERROR, ERROR_ID_NO_ERROR, null);
				}
			}
		}).start();
	}
	
    /**
     * check if you have valid authentication
     * 
     * @param callBack	CallbackListener instance which will be notified 
     * 				of the result after this function is called.
     */
    public void checkAuthentication(final CallbackListener callBack)
    {	
		if(mAccessEnablerReady.isReady)
		{
			_checkAuthentication(callBack);
		}
		else
		{
			runAfterAccessEnablerReady(new Runnable() {
				public void run() {_checkAuthentication(callBack);}
			}, callBack);
		}
    }
    
    /**
     * The stored listener receives the SDK's answer through onStatusChange.
     */
    private void _checkAuthentication(CallbackListener callBack){
    	JalvilixDebuger.d(TAG, "checkAuthentication");
    	m_check_callBack = callBack;
    	mAccessEnabler.checkAuthentication();
    }
    
    /**
     * Forwards each status to the auth, check and logout listeners in that order. Only the logout
     * listener gets a remapped code: for example, STATUS_OPERATION_FINISHED_WITHOUT_WEB (7)
     * reaches it as STATUS_LOGOUT_FINISHED (6), while the other two listeners still see 7.
     */
    @Override
    public void onStatusChange(int statusCode, int errorCode, Bundle data)
    {
    	JalvilixDebuger.printCallingTrace();
    	JalvilixDebuger.d(TAG, "onStatusChange:" + statusCode);
    	if(m_auth_callBack != null)
    		m_auth_callBack.onStatusChange(statusCode, errorCode, data);
    	if(m_check_callBack != null)
    		m_check_callBack.onStatusChange(statusCode, errorCode, data);
    	if(m_logout_callback != null) 
    	{
    		int status = statusCode ;
    		if(statusCode == STATUS_OPERATION_FINISHED_WITHOUT_WEB)
    			status = STATUS_LOGOUT_FINISHED;
    		m_logout_callback.onStatusChange(status, errorCode, data);
    	}
    }
     
    public String getCurrentMvpd()
    {
    	return mCurrentMvpdId;
    }
    
    /**
     * Receives AccessEnabler callbacks plus the MVPD-list pick and web-login results, turns them
     * into status codes for the agent, and redraws mContainer. It reads and writes agent state
     * directly, such as mCurrentMvpdId, the whitelist and the stored listeners.
     */
    public class AccessEnablerDelegate implements IAccessEnablerDelegate, MvpdListView.OnUserPickupMVPDListener, MvpdLoginWebView.OnLoginFinishListener{
    	static final String TAG = "AccessEnablerDelegate";
		private AdoblePassCallBackListener mCallback;
		private Context mContext;
		private ViewGroup mContainer;
		private String mMvpdName;
		private AccessEnablerDelegate self;
		private AccessEnabler mAccessEnabler;
		public AccessEnablerDelegate(Context context, AdoblePassCallBackListener callback, AccessEnabler accessEnabler){
			mCallback = callback;
			// Placeholder, not attached to any window, used until setContainer supplies the real
			// control area.
			mContainer = new FrameLayout(context);
			mContext = context;
			mAccessEnabler = accessEnabler;
			self = this;
		}
		public void setContainer(ViewGroup container){
			
			mContainer = container;
			
		}
		@Override
		public void displayProviderDialog(ArrayList<Mvpd> mvpds) {
			JalvilixDebuger.d(TAG, "displayProviderDialog");			
			// The auth listener is told directly before the list is shown, and then again with
			// STATUS_PICKUP_MVPD through the agent's fan-out.
			if(m_auth_callBack != null)
				m_auth_callBack.onStatusChange(STATUS_BEFORE_SHOW_MVPD_LIST, ERROR_ID_NO_ERROR, null);
			mCallback.onStatusChange(STATUS_PICKUP_MVPD, AdobePassAgent.ERROR_ID_NO_ERROR, null);			
			showMvpdList(mvpds);
		}
		@Override
		public void navigateToUrl(String url) {
			JalvilixDebuger.d(TAG, "navigateToUrl:" + url);
			showReselectButton(true);
			// indexOf > 0 requires the marker to appear after the first character; such URLs open
			// in the embedded login web view.
			if(url.indexOf("/authenticate/saml") > 0 || url.indexOf("/logout") > 0)
			{
				mCallback.onStatusChange(AdobePassAgent.STATUS_LOADING_WEB_LOGIN, AdobePassAgent.ERROR_ID_NO_ERROR, null);
				showWebPage(url);				
			}
			else if(url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL)))
			{
				mCallback.onStatusChange(AdobePassAgent.STATUS_OPERATION_FINISHED_WITHOUT_WEB, AdobePassAgent.ERROR_ID_NO_ERROR, null);
			}
		}
		@Override
		public void preauthorizedResources(ArrayList<String> resources) {
			JalvilixDebuger.d(TAG, "preauthorizedResources");
			if(mCheckResourceCallBack != null){
				// Copied to CharSequence because the list is delivered in a Bundle under
				// PREAUTHORIZED_RESOURCES_KEY.
				ArrayList<CharSequence> aList = new ArrayList<CharSequence>();
		    	for(String str : resources){
		    		aList.add(str);
		    	}
		    	Bundle data = new Bundle();
		    	data.putCharSequenceArrayList(PREAUTHORIZED_RESOURCES_KEY, aList);
				mCheckResourceCallBack.onStatusChange(AdobePassAgent.STATUS_CHECK_RESOURCES_DONE, AdobePassAgent.ERROR_ID_NO_ERROR,
						data);
	    	}
			else
				JalvilixDebuger.e(TAG, "preauthorizedResources callback is null!!!");
		}
		@Override
		public void selectedProvider(Mvpd mvpd) {
			JalvilixDebuger.d(TAG, "selectedProvider:"+mvpd.getDisplayName());
			// Kept so that setToken can report the provider name after login.
			mMvpdName = mvpd.getDisplayName();
		}
		@Override
		public void sendTrackingData(Event event, ArrayList<String> args) {
			StringBuffer info = new StringBuffer("sendTrackingData, event:");
			info.append(event.toString());
			info.append(" message size:");info.append(args.size());
			int i = 0;
			for(String arg : args){
				info.append("  __message "); info.append(i++); info.append(":");info.append(arg);
			}
			// Records the provider only once, from the first event whose args are at least two
			// with args[0] equal to "true"; for example, args ["true","X"] sets "X" only while no
			// MVPD id is stored yet.
			if(mCurrentMvpdId == null && args.size() > 1 && "true".equals(args.get(0)))
			{
				mCurrentMvpdId = args.get(1);
			}
			JalvilixDebuger.d(TAG, info.toString());
			
		}
		@Override
		public void setAuthenticationStatus(int statusCode, String errorMsg) {
			JalvilixDebuger.d(TAG, "setAuthenticationStatus() -> " + statusCode + ", " + errorMsg + ", authChannel = " + ms_channel);		
			// Status code 1 moves on to authorization for ms_channel; any other code reports
			// STATUS_LOGIN_FAIL with the SDK message under adobepass_error_code.
			if (statusCode == 1) {
				mAccessEnabler.getAuthorization(ms_channel);
			}
			else {
				Bundle b = new Bundle();
				b.putString("adobepass_error_code", errorMsg);					
				mCallback.onStatusChange(STATUS_LOGIN_FAIL, AdobePassAgent.ERROR_ID_LOGIN_ERROR, b);
			}			
		}
		public void setMetadataStatus(MetadataKey key, String value) {
			JalvilixDebuger.d(TAG, "setMetadataStatus");			
		}
		@Override
		public void setRequestorComplete(int statusCode) {			
			JalvilixDebuger.d(TAG, "setRequestorComplete() -> " + statusCode);
			// The flag is set before notifyAll and whatever statusCode is, so waiters that wake
			// see isReady true.
			mAccessEnablerReady.isReady = true;
			try {
				synchronized(mAccessEnablerReady)
				{
					mAccessEnablerReady.notifyAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void setToken(String token, String resource) {			
			JalvilixDebuger.d(TAG, "setToken arg1:"+resource);
			Bundle data = new Bundle();
			data.putString("adobepass_mvpd_name", mMvpdName);
			// Success is reported first; the success view is then swapped in on the main thread.
			mCallback.onStatusChange(STATUS_LOGIN_SUCCESS, ERROR_ID_NO_ERROR, data);
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {public void run() {
				JalvilixDebuger.d(TAG, "crash debug mContainer"+mContainer+" ms_layout_builder"+ms_layout_builder);
				mContainer.removeAllViews();
				View v = ms_layout_builder.getSuccessView();				
				mContainer.addView(v);
			}});			
		}
		@Override
		public void tokenRequestFailed(String resource, String errorCode, String errorDescription) {
			JalvilixDebuger.d(TAG, "tokenRequestFailed");
			Bundle data = new Bundle();
			data.putString("adobepass_error_description", errorDescription);
			data.putString("adobepass_error_code", errorCode);
			// The translation uses the current MVPD id, which may still be null if no provider was
			// recorded.
			data.putString("adobepass_error_translated_message",
				JalvilixLocateText.getAdobePassTranslate(errorDescription,mCurrentMvpdId));
			mCallback.onStatusChange(STATUS_TOKEN_REQUEST_FAILED, ERROR_ID_LOGIN_ERROR, data);
		}
		/**
		 * save user's selected MVPD id in private data
		 */
		@Override
		public void onPickup(Mvpd mvpds) {
			JalvilixDebuger.d(TAG, "User select:" + mvpds.getDisplayName() + " id:" + mvpds.getId());
			// The SDK is told about the pick before the local id is overwritten; unlike
			// sendTrackingData, this always replaces mCurrentMvpdId.
			mAccessEnabler.setSelectedProvider(mvpds.getId());
			mCurrentMvpdId = mvpds.getId();
			JalvilixDebuger.d(TAG, "The current mvpd is:" + mCurrentMvpdId);
			showReselectButton(true);
		}
		@Override
		public void onWebViewSuccess(String url) {
			JalvilixDebuger.d(TAG, "web success, get token!");
			// A finished web login leads to fetching the token, which ends in setToken or
			// tokenRequestFailed.
			mAccessEnabler.getAuthenticationToken();
		}
		@Override
		public void onWebViewError(final int error, final String failingUrl) {
			Bundle data = new Bundle();
			data.putString("adobepass_error_description", failingUrl);
			// The web view's own error value is passed as errorCode, with the failing URL as the
			// description.
			mCallback.onStatusChange(STATUS_LOGIN_FAIL, error, data);	
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {public void run() {
				mContainer.removeAllViews();
				mContainer.addView(ms_layout_builder.getLoginErrorView(error, failingUrl));
			}}
		);
    	}
		@Override
		public void onWebViewLogout() {
			JalvilixDebuger.d(TAG, "onWebViewLogout");
			mCallback.onStatusChange(STATUS_LOGOUT_FINISHED, ERROR_ID_NO_ERROR, null);
		}
		public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
			if(mMetadataCallBack != null)
				mMetadataCallBack.onFinish(key, result);
		}
		private void showMvpdList(ArrayList<Mvpd> mvpds){
			showReselectButton(false);
			ArrayList<Mvpd> w = mvpds;			
			// Filters only when a non-empty whitelist and a non-empty list both exist; for
			// example, after setWhiteList(["ACME Cable"]), an MVPD shown as "Acme Cable" is kept
			// and all others are dropped.
			if(m_white_list != null && m_white_list.size() != 0 && mvpds != null && mvpds.size() != 0)
			{
				w = new ArrayList<Mvpd>();
				for (Mvpd mvpd : mvpds) 
				{
					if(m_white_list.contains(mvpd.getDisplayName().toLowerCase()))
						w.add(mvpd);
				}
			}
			// A new list is handed to the posted runnable, so the view never holds the SDK's own
			// list.
			mvpds = new ArrayList<Mvpd> (w);
			final ArrayList<Mvpd> mvpds_copy = mvpds;
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {public void run() {
				mContainer.removeAllViews();
				JalvilixDebuger.d(TAG, "remove all views from container");
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The container width is read on the main thread when the list view is built; self
				// receives onPickup.
				mContainer.addView(new MvpdListView(mContext, mvpds_copy, mContainer.getWidth(), self), params);
			}});
		}
		private void showWebPage(final String loadUrl){
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {public void run() {
				// showWaitingView posts again, so the waiting view appears after this runnable
				// finishes. The web view is added only when its onLoaded fires and replaces that
				// waiting view.
				AdobePassAgent.this.showWaitingView(AdobePassAgent.CUSTOM_VIEW_ID_PAGE_LOADING, mContext, mContainer);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);				
				MvpdLoginWebView webView = new MvpdLoginWebView(mContext, loadUrl, URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL), self, 
						new MvpdLoginWebView.OnPageLoadStartLister() {							
							@Override
							public void onLoaded(final WebView view, String url) {
								Handler mHandler = new Handler(mContext.getMainLooper());
								mHandler.post(new Runnable() {public void run() {
									mContainer.removeAllViews();
									mContainer.addView(view);
								}});	
							}
						});
				webView.setLayoutParams(params);
			}});
		}
	}
    
    /**
     * Same readiness handling as authorize; the result arrives in the delegate's
     * preauthorizedResources.
     */
    public void checkPreauthorizedResources(final ArrayList<String> resourcesArray, final CallbackListener checkResourceCallBack){
    	if(mAccessEnablerReady.isReady)
    	{
    		_checkPreauthorizedResources(resourcesArray, checkResourceCallBack);
    		return;
    	}
    	runAfterAccessEnablerReady(new Runnable(){
    		@Override
    		public void run(){
    			_checkPreauthorizedResources(resourcesArray, checkResourceCallBack);
    		}
    	}, checkResourceCallBack);    	
    }
	
	private void _checkPreauthorizedResources(ArrayList<String> resourcesArray, CallbackListener checkResourceCallBack){
    	mCheckResourceCallBack = checkResourceCallBack;
    	mAccessEnabler.checkPreauthorizedResources(resourcesArray);
    }	
    
    /**
     * Unlike runAfterAccessEnablerReady, the thread waits without first checking the flag, so a
     * call made just as readiness arrives may still wait the full timeout before proceeding.
     */
    public void getUserMetadata(final String metaDataName, final MetaDataFetchCallbackListener callBack) {
		if(mAccessEnablerReady.isReady)
			_getUserMetadata(metaDataName, callBack);
		else
		{
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						synchronized(mAccessEnablerReady)
						{
							mAccessEnablerReady.wait(ACCESS_ENABLER_SET_TIME_OUT);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mAccessEnablerReady.isReady)
					{
	    			_getUserMetadata(metaDataName, callBack);
					} else {
						JalvilixDebuger.e(TAG,"Service error, accessEnable  is not ready");
						if(callBack != null) {
							// A null key and status tell the caller that the service was not
							// ready; getZipCode turns this into onFinish(null).
							callBack.onFinish(null, null);
						}
					}
				}
			}).start();
			
		}
	}
	private void _getUserMetadata(String metaDataName, MetaDataFetchCallbackListener callBack){
    	// Only the latest listener is kept, so a second request before the first answer replaces
    	// its callback.
    	mMetadataCallBack = callBack;
    	// 3: user metadata key type
    	MetadataKey mKey = new MetadataKey(3);
    	mKey.addArgument(new SerializableNameValuePair("user_metadata_name", metaDataName));
    	mAccessEnabler.getMetadata(mKey);
    }
    public void getZipCode(final ZipCodeFetchCallbackListener callBack)
    {
    	getUserMetadata("zip", new MetaDataFetchCallbackListener() {
			
			@Override
			public void onFinish(MetadataKey key, MetadataStatus status) {				
				Object zipCode = null;
				String decryptedZipCode = null;
				String name = null;
				boolean isEncrypted = false;
				// Only a result of the key type built by _getUserMetadata is read; a null or other
				// key yields a null zip code.
				if(key != null && key.getKey() == 3)
				{
					name = key.getArgument("user_metadata_name");
					if(status != null && status.getUserMetadataResult() != null)
					{
						isEncrypted = status.isEncrypted();

						zipCode = status.getUserMetadataResult();

						// Encrypted values are decrypted with the same signer used for the
						// requestor; a decryption failure is logged and gives null.
						if(isEncrypted) {
							try {
								decryptedZipCode = m_signature_generator.decryptCiphertext((String)zipCode);
								
							} catch (AccessEnablerException e) {
								JalvilixDebuger.e(TAG, e.toString());
								decryptedZipCode = null;
							}
						} else if (zipCode != null) {
							decryptedZipCode = zipCode.toString();
						}
					}
					StringBuilder message = new StringBuilder("Key: ");
					message.append(name != null ? name : "None");
					message.append(" Encrypted: ").append(isEncrypted);
					message.append(" Value: ").append(zipCode != null ? zipCode : "None");
					message.append(" decrypt:").append(decryptedZipCode);
					JalvilixDebuger.d(TAG, message.toString());
				}
				if(callBack != null)
					callBack.onFinish(decryptedZipCode);
			}
		});
    }
    
	public void showReselectButton(final boolean show)
	{
		// INVISIBLE rather than GONE, so the button keeps its layout space while hidden; the
		// visibility change is posted to the main looper.
		final View button = ms_layout_builder.getViewByName(m_wrap_fram, "VIEW_NAME_RESELECT_MVPD_BUTTON");
		if(button != null )
		{
			Handler mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {public void run() {
				if(show)
				{
					button.setVisibility(View.VISIBLE);
				}
				else
				{
					button.setVisibility(View.INVISIBLE);
				}
			}						
		});
		}
	}
}
