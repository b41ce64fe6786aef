/*
 * Runs one HTTP request in an AsyncTask and reports it through whichever of three callback kinds
 * the constructor received. execute takes a URL and an optional body: a GET appends the body as a
 * query string, and a POST writes it to the request. In the background the response goes to a
 * stream reader, is reduced to its first line, or is read in full. onPostExecute passes the status
 * and text to the line or full-content callback, with -1 marking an exception.
 */
package com.jalvilix.android.player.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class SimpleHttp extends AsyncTask<String, Void, Object[]>{
	private static final String TAG = "SimpleHttp";
	boolean is_post = false;
	HttpInputStreamReader m_stream_callback;
	HttpFullContentResult m_content_result_callback;
	HttpOnelineResult m_one_line_result_callback;
	String m_call_id;
	/**
	 * Each constructor sets one callback field and nulls the others; that choice decides how the
	 * response is read.
	 */
	public SimpleHttp(boolean isPost,String callId,HttpFullContentResult callBack){
		is_post = isPost;
		m_one_line_result_callback = null;
		m_stream_callback = null;
		m_content_result_callback = callBack;
		m_call_id = callId;
	}
	public SimpleHttp(boolean isPost,String callId,HttpInputStreamReader callBack){
		is_post = isPost;
		m_stream_callback = callBack;
		m_one_line_result_callback = null;
		m_content_result_callback = null;
		m_call_id = callId;
	}
	public SimpleHttp(boolean isPost,String callId,HttpOnelineResult callBack){
		is_post = isPost;
		m_one_line_result_callback = callBack;
		m_stream_callback = null;
		m_content_result_callback = null;
		m_call_id = callId;
	}
	@Override
	protected Object[] doInBackground(String... params) {
		// params[0] is the URL and params[1] the optional body; with no params nothing is sent and
		// the result is null.
		if(params.length>0){
			String url = params[0];
			String context = null;
			if(params.length>1)
				context = params[1];
			// Example: base URL u with body a=1 is requested as u?a=1; an empty body adds no
			// question mark.
			if(!is_post && context!=null && context.length() != 0){
				url+="?";
				url+=context;
			}

			java.net.HttpURLConnection jconn = null;
			java.io.InputStream input = null;
			try{
				JalvilixDebuger.d(TAG, "url:" + url);
				java.net.URL jurl = new java.net.URL(url);
				jconn = (java.net.HttpURLConnection) jurl.openConnection();

				if(is_post && context!=null && context.length()!=0){
					// Enabling output and writing a body makes HttpURLConnection send a POST; a
					// POST without a body goes out as a plain GET.
					jconn.setDoOutput(true);
					java.io.OutputStreamWriter wr = new java.io.OutputStreamWriter( jconn.getOutputStream());
					wr.write( context );
					wr.flush();
				}
				// getInputStream throws for error statuses such as 404, so those end in the catch
				// with code -1.
				input = jconn.getInputStream();
				String re="";// result
				if(m_stream_callback!=null){
					// The reader must leave the stream open; it is closed below after the callback
					// returns.
					re = m_stream_callback.httpInputReady( m_call_id, input);
				}
				else if(m_one_line_result_callback!=null){
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(jconn.getInputStream()));

					// Only the first line is kept; the rest of the body is dropped when the stream
					// closes.
					re = in.readLine();
				}else if(m_content_result_callback!=null){
					StringBuffer rb = new StringBuffer();
					java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();

					// A read error keeps the bytes that already arrived, so a partial body can
					// still be reported with the status code.
					try {
						byte b[] = new byte[1024];
						for(;;){
							int r = input.read( b );
							if(r<0)
								break;
							bo.write( b, 0, r );
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// toString() decodes the bytes with the platform default charset.
					rb.append( bo.toString() );
					rb.length();
					re = rb.toString();
				}
				input.close();
				int sCode = jconn.getResponseCode();
				jconn.disconnect();
				// The status and text go out as result[0] and result[1], the layout onPostExecute
				// casts back.
				return new Object[]{new Integer(sCode),re};
			}catch(Exception e){
				e.printStackTrace();
				if(input!=null)
					try{ input.close(); }catch(IOException ce){}
				if(jconn!=null)
					jconn.disconnect();
				// Only the stream reader can turn the exception into its own result text; the
				// other callbacks get the exception's text with -1.
				if(m_stream_callback!=null){
					String re = m_stream_callback.httpInputException(m_call_id, e);
					return new Object[]{new Integer(-1),re};
				}
				return new Object[]{new Integer(-1),e.toString()};
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object[] result) {
		if(m_one_line_result_callback!=null){
			Integer sCode = (Integer) result[0];
			String res = (String) result[1];
			m_one_line_result_callback.httpCallingResult( m_call_id, sCode.intValue(),res );
		}
		if(m_content_result_callback !=null){
			Integer sCode = (Integer) result[0];
			String res = (String) result[1];
			m_content_result_callback.httpContentResult( m_call_id, sCode.intValue(),res );
		}
	}

	public interface HttpInputStreamReader{
		/**
		 * This function is called when http inputStream ready to open.
		 * @param is InputStream, do not close this inputStream in method
		 * @param callId which id this call wants to send.
		 * @return the result string out the call result
		 */
		String httpInputReady(String callId,InputStream is);
		String httpInputException(String callId,Exception e);
	}
	public interface HttpFullContentResult{
		void httpContentResult(String callId,int status_code,String result);
	}
	public interface HttpOnelineResult{
		void httpCallingResult(String callId,int status_code,String result_line);
	}

}
