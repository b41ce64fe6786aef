/*
 * Fetches video JSON in an AsyncTask, either from the URL given at construction or by id through
 * JalvilixUtil. On the UI thread it reports the JSONObject or an error text to the registered
 * HttpResultNotify.
 */
package com.jalvilix.android.player.util;

import android.os.AsyncTask;

import org.json.JSONObject;

public class SimpleHttpLoadVideoInfo extends AsyncTask<String, Void, Object[]>{
	String mUrl = null;
	private HttpResultNotify call_back = null;
	private String TAG = "SimpleHttpLoadVideoInfo";

	public SimpleHttpLoadVideoInfo(){
		;
	}
	public SimpleHttpLoadVideoInfo(String url) {
		mUrl = url;
	}

	public void set_callback(HttpResultNotify call_back) {
		this.call_back = call_back;
	}

	@Override
	protected Object[] doInBackground(String... params) {
		// params[0] is read even when mUrl is set, so at least one param must always be passed.
		String video_id = params[0];
		if(mUrl!=null && mUrl.length()!=0)
			return JalvilixUtil.GetVideoJsonObjectFromUrl(mUrl);
		else{
			// The three-argument lookup is used only when both extra params are present and
			// non-null; otherwise only the id is passed.
			if(params.length>2 && params[1]!=null&&params[2]!=null){
				return JalvilixUtil.GetVideoJsonObjectFromID(video_id,params[1],params[2]);
			}
			else
				return JalvilixUtil.GetVideoJsonObjectFromID(video_id);
		}
	}

	@Override
	protected void onPostExecute(Object[] result) {
		JalvilixDebuger.d(TAG, "try to send result:"+call_back);
		if(call_back !=null){
			// The result must be a two-element array with a status first. Success is decided by
			// equals against STATUS_SUCCESS, and result[1] is then cast to JSONObject.
			if(result==null || result.length != 2)
				call_back.errorNotify("System error, result Object is wrong, code: 1860");
			else if(result[0].equals(JalvilixUtil.STATUS_SUCCESS)){
				call_back.getVideoInfo((JSONObject) result[1]);
			}else{
				call_back.errorNotify(result[1].toString());
			}
		}
	}

	public interface HttpResultNotify{
		void getVideoInfo(JSONObject jHm);
		void errorNotify(String err_log);
	}
}
