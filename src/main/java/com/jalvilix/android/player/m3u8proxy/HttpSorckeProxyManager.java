package com.jalvilix.android.player.m3u8proxy;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.metadata.MetadataFilter;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

public class HttpSorckeProxyManager {
	protected static final String TAG1 = "HttpSorckeProxyManager";
	/**
	 * Log tags for traffic going from player to server and from server to player.
	 */
	private static final String P2S = "P -> S";
	private static final String S2P = "S -> P";
	/**
	 * Read buffer size; the parsers carry an unfinished line to the buffer start and refill only
	 * the rest, so one header or playlist line must fit in it.
	 */
	private static final int BUFFER_LEN = 10240;
	private ServerSocket mServer;

	private String mLocalHost;// host name for player
	/**
	 * Keeps any ":port" part, exactly as cut from the URL in createService.
	 */
	private String mHost;// real http host name
	/**
	 * Query string, from '?' up to the next space, of the latest playlist request when token
	 * adding is enabled; m3u8Makeup appends it to .m3u8 references in every served playlist.
	 */
	protected Object mTokenStr;
	private File mTsFolder;
	/**
	 * Whole request line of the last playlist request; any different line counts as a new playlist
	 * URL.
	 */
	private String m3u8Url = "";
	/**
	 * Replaced by a fresh filter on each new playlist URL; tsFilter feeds segment body bytes to
	 * whichever filter is current.
	 */
	private MetadataFilter mFilter = null;
	private VideoEventListener mVideoEventListener;
	/**
	 * Segment file name per session, put by the request thread and read by the response thread;
	 * weak keys drop entries once a session is unreferenced, and the synchronized wrapper covers
	 * both threads.
	 */
	private final Map<ConnectSession, String> mTsFileNames = Collections.synchronizedMap(new WeakHashMap<ConnectSession, String>());
	private int mServerPort;

	/**
	 * Gets the URL the player should open: the proxy URL, or the original when no proxy is
	 * started.
	 */
	public interface NewUrlReadyListener {
		void onNewUrlEvent(String newUrl);
	}

	/**
	 * constructor
	 * 
	 * @param f folder where the proxied data is saved, can be null
	 */
	public HttpSorckeProxyManager(File f) {
		mTsFolder = f;
	}

	public void ConvertUrl(String url, NewUrlReadyListener listener,VideoEventListener videoEventListener) {
		mVideoEventListener = videoEventListener;
		if (url.indexOf("http://") == 0) {
			Random ran = new Random(new Date().getTime());
			for (int i = 0; i < 5; i++) {
				// nextInt can be negative, so the remainder lies in -999..999 and the port in
				// 8501..10499; a remainder of 231 gives 9731. At most five ports are tried,
				// stopping at the first that binds.
				mServerPort = ran.nextInt() % 1000 + 9500;
				try {
					mServer = new ServerSocket(mServerPort);
					mLocalHost = "127.0.0.1:" + mServerPort;
					break;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If all five binds failed, the player gets the original URL and plays without the
			// proxy.
			if (mServer != null) {
				createService(url, listener);
			} else {
				listener.onNewUrlEvent(url);
			}
			
			CookieManager.reset();
		} else {
			listener.onNewUrlEvent(url);
		}
	}

	private void createService(String url, NewUrlReadyListener listener) {
		int index = url.indexOf("/", "http://".length());
		String newUrl = "http://";
		newUrl += mLocalHost;
		// get the host name
		if (index < 0) {
			mHost = url.substring("http://".length());
		} else {
			mHost = url.substring("http://".length(), index);
			newUrl += url.substring(index);

		}
		final String proxyUrl = newUrl;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket;
				try {
					while (true) {
						socket = mServer.accept();
						if (socket == null) {
							break;
						}
						processOneConnectSession(new ConnectSession(socket));
					}
				} catch (IOException e) {
					// accept fails once the server socket is closed
				}
			}
		}).start();
		
		// The URL is delivered from its own thread, so ConvertUrl returns without waiting for the
		// listener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JalvilixDebuger.d(TAG1, "return new url:" + proxyUrl);
				listener.onNewUrlEvent(proxyUrl);
			}
		}).start();
	}

	/* We actual make use of this function to process each connection session */
	protected void processOneConnectSession(final ConnectSession connectSession) {

		// Request thread of one session: opens the origin connection, starts the response thread,
		// then forwards player lines until the player stream ends or an I/O error occurs.
		new Thread(new Runnable() {

			@Override
			public void run() {

				JalvilixDebuger.d(TAG1, "get a socket from Player");
				try {
					// mHost keeps any ":port" of the original URL; without one the origin is on port 80.
					int colon = mHost.indexOf(':');
					connectSession.setServerSocket(colon < 0 ? new Socket(mHost, 80) : new Socket(mHost.substring(0, colon), Integer.parseInt(mHost.substring(colon + 1))));
					JalvilixDebuger.d(TAG1, "get a socket to server");
					// The response reader needs the origin socket, so it can start only after
					// setServerSocket.
					toPlayerThread(connectSession);
					String str;
					// use local host name to be replaced
					String needHost = mLocalHost;
					String uri = null;

					while ((str = connectSession.readLineFromPlayer()) != null) {
						if (str.toLowerCase().indexOf("cookie") >= 0) {
							JalvilixDebuger.d(P2S, "cookie_line:" + str);
						}
						// For "GET  /live/a.m3u8?k=1 HTTP/1.1" the loop skips the spaces after
						// "GET", uriE is the next space, and uri is "/live/a.m3u8?k=1". The
						// m3u8File flag is set before this line reaches the origin, so the
						// response thread sees it when the answer arrives.
						if (str.indexOf("GET") == 0) {
							uri = null;
							int uriS = 3;

							for (; uriS < str.length() && str.charAt(uriS) == ' '; ++uriS) {
							}

							int uriE = str.indexOf(" ", uriS);

							if (uriS < uriE) {
								uri = str.substring(uriS, uriE);
							}

							if (str.indexOf(".m3u8") > 0) {
								connectSession.m3u8File = true;
								JalvilixDebuger.d(P2S, "the url is for m3u8");
								if (Global.playerSetting.isEnableM3u8ProxyAddingTokenAtM3u8()) {
									mTokenStr = null;
									int i = str.indexOf("?");
									if (i > 0) {
										int k = str.indexOf(" ", i);
										if (k > 0) {
											// With the line above, the token is "?k=1".
											mTokenStr = str.substring(i, k);
											JalvilixDebuger.d(P2S,
													"Token String:[" + mTokenStr + "]" );
										}
									}
								}
								if (!str.equals(m3u8Url)) {
									JalvilixDebuger.d(P2S, "get the new m3u8url:" + str);
									m3u8Url = str;
									if (mVideoEventListener != null) {
										mVideoEventListener.onVideoEvent(VideoEventListener.EVENT_NEW_M3U8_URL, null);
									}
									if (Global.playerSetting.isEnableMetadataFilter() && mVideoEventListener != null) {
										JalvilixDebuger.d(TAG1, "Create and enable the filter");
										mFilter = new MetadataFilter(mVideoEventListener);
									} else {
										JalvilixDebuger.d(TAG1, "filter is not enable");
									}
								}
							} else {
								connectSession.m3u8File = false;
								// A name left from an earlier request on this connection is
								// removed first, so only a .ts response is saved under a name.
								mTsFileNames.remove(connectSession);
								if (mTsFolder != null) {
									int end = str.indexOf(".ts");
									if (end > 0) {
										// "GET /live/seg12.ts?x HTTP/1.1" is cut just after ".ts"
										// and split on '/', giving "seg12.ts".
										String all[] = str.substring(0, end + 3).split("/");
										if (all.length > 0) {
											mTsFileNames.put(connectSession, all[all.length - 1]);
											JalvilixDebuger.d(P2S, "get ts name:" + all[all.length - 1]);
										}
									}
								}
							}
						}
						if (str.indexOf(needHost) > 0) {
							str = str.replace(needHost, mHost);
							if (uri != null) {
								String url = "http://" + mHost + uri;
								connectSession.url = url;
								String cookieStr = CookieManager.get(url);
								if (cookieStr != null) {
									str += "\r\n" + "Cookie: " + cookieStr;
								}
								
							}
						}
						str += "\r\n";
						connectSession.write2Server(str.getBytes());
					}
				} catch (IOException e) {
					if (!JalvilixDebuger.isDisableJalvilixDebug()) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Reads one playlist response, starting from rl bytes already in buff, and returns a rebuilt
	 * one: the original header lines except Content-Length, a new Content-Length and blank line,
	 * then the rewritten body.
	 */
	StringBuffer m3u8Makeup(ConnectSession connectSession, byte[] buff, int rl) throws Exception {

		int bufferStart = 0;
		String str;
		int i = 0;
		int end = 0, lineS = 0;
		// Body bytes still to read; the large start keeps reading until the header end sets the
		// real count.
		int size = 1000000;
		int contentLen = 0;
		boolean headerData = true;
		String needHost = mLocalHost;
		StringBuffer header = new StringBuffer();
		StringBuffer data = new StringBuffer();
		FileOutputStream fout = null, myFile = null;
		long fileNameBase = new Date().getTime();
		// Debug copies named by the current time in milliseconds: "_s" holds the bytes as
		// received, "_t" the rebuilt response.
		if (mTsFolder != null) {
			try {
				fout = new FileOutputStream(new File(mTsFolder, fileNameBase + "_s.m3u8"));
				fout.write(buff, 0, rl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				myFile = new FileOutputStream(new File(mTsFolder, fileNameBase + "_t.m3u8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (true) {
			// read string
			end = lineS = 0;
			contentLen = 0;
			// i walks the buffer from bufferStart while end counts bytes of this read; lineS
			// starts at 0 because any carried partial line was moved to the buffer front.
			for (i = bufferStart; end < rl; ++i, ++end) {

				if (buff[i] == '\n') {
					str = new String(buff, lineS, 1 + i - lineS);

					if (headerData) { // head data
						if (str.toLowerCase().indexOf("set-cooki") >= 0) {
							JalvilixDebuger.d(S2P, "cookie_line:" + str);
							CookieManager.addRawLine(str, connectSession.url);
						}
						// Header names are case-insensitive (many servers send "Content-length").
						int j = str.toLowerCase().indexOf("content-length:");
						if (j >= 0) {
							j += "Content-Length:".length();
							int numberStart = -1, numberEnd = -1;
							// For "Content-Length: 532\r\n" the scan skips the space, starts the
							// number at '5' and ends it at '\r', giving 532; digits running
							// straight into '\n' leave no end, so contentLen stays 0.
							for (int k = j; ; ++k) {
								char c = str.charAt(k);
								if (c == '\n') {
									break;
								}
								if (c < '0' || c > '9') {
									if (numberStart > 0 && numberEnd == -1) {
										numberEnd = k;
										break;
									}
								} else {
									if (numberStart == -1) {
										numberStart = k;
									}
								}
							}
							if (numberEnd > numberStart) {
								try {
									contentLen = Integer.parseInt(str.substring(numberStart, numberEnd));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A missing or zero length aborts the whole session, after closing the
							// debug files.
							if (contentLen == 0) {
								if (fout != null)
									fout.close();
								if (myFile != null)
									myFile.close();
								throw new Exception("can not find content length integer in:" + str);
							}

						} else if (str.length() <= 2) { // header end
							// The blank line ends the header; rl - end - 1 body bytes already
							// follow it. With rl 600 and the blank line's '\n' at end 67, 532
							// bytes follow, so a length of 532 gives size 0 and no further read.
							size = contentLen - (rl - end - 1); // delete one byte for
													// \n
							headerData = false;
						} else {
							// Content-Length is left out here because it is rewritten for the new
							// body.
							header.append(str);
						}
					} else { // data
						// With token "?k=1", "sub/low.m3u8" becomes "sub/low.m3u8?k=1"; lines
						// already holding '?' are untouched.
						if (Global.playerSetting.isEnableM3u8ProxyAddingTokenAtM3u8() && mTokenStr != null) {
							int a = str.indexOf(".m3u8");
							if (a > 0 && str.indexOf("?") < 0) {
								JalvilixDebuger.d(S2P, "before add token :" + str + " token:" + mTokenStr);
								str = str.substring(0, a) + ".m3u8" + mTokenStr + str.substring(a + 5);
								JalvilixDebuger.d(S2P, "After add token :[" + str + "]");
							}
						}
						// Absolute URLs naming the origin host are pointed back at the proxy.
						String nLine = str.replace(mHost, needHost);
						data.append(nLine);
					}
					lineS = i + 1;
				}
			}
			// Without a newline, the next read appends after these bytes; otherwise the unfinished
			// tail moves to the front. A final line lacking '\n' never reaches the body.
			if (lineS == 0) { // no complete line in the buffer
				bufferStart += rl;
			} else {
				bufferStart = i - lineS;
				System.arraycopy(buff, lineS, buff, 0, bufferStart);
			}

			int left = BUFFER_LEN - bufferStart;
			// The loop ends once the body is consumed, at end of stream or on a read error;
			// whatever was gathered is returned.
			if (size == 0) {
				break;
			}

			try {
				rl = connectSession.readFromServer(buff, bufferStart, left);
				if (rl < 0) {
					break;
				}
				size -= rl;
				if (fout != null)
					fout.write(buff, bufferStart, rl);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		header.append("Content-Length: ").append(data.length()).append("\r\n\r\n");
		header.append(data);

		if (fout != null)
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		if (myFile != null) {
			try {
				myFile.write(header.toString().getBytes());
				myFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return header;
	}

	/**
	 * Streams one segment response to the player unchanged as it arrives, parsing the header only
	 * to find the status, the length and where the body starts; body bytes also go to the save
	 * file and the metadata filter.
	 */
	void tsFilter(ConnectSession connectSession, byte[] buff, int rl) throws Exception {
		int i = 0;
		int end = 0, lineS = 0;
		int bufferStart = 0, size = 1000000, httpReturnCode = 0;
		int contentLen = 0;
		String str;
		boolean headerData = true;
		FileOutputStream fout = null;
		StringBuffer errorContent = new StringBuffer();
		try {
			String tsFileName = mTsFileNames.get(connectSession);
			if (mTsFolder != null && tsFileName != null) {
				// An existing file of the same name is overwritten, not appended.
				fout = new FileOutputStream(new File(mTsFolder, tsFileName), false);
				JalvilixDebuger.d(S2P,"will save ts data to: " + tsFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The first chunk, header included, reaches the player before any parsing.
			connectSession.write2Player(buff, 0, rl);
			while (true) {
				end = lineS = 0;
				contentLen = 0;
				if (headerData) { // still reading the response header
					for (i = bufferStart; end < rl; ++i, ++end) {
						if(i == BUFFER_LEN) {
							JalvilixDebuger.d(S2P, "i2:" + end + " bufferStart:" + bufferStart + " rl:" + rl);
						}
						if (buff[i] == '\n') {
							str = new String(buff, lineS, 1 + i - lineS);
							// "HTTP/1.1 404 Not Found" splits on spaces into a status of 404.
							if (str.indexOf("HTTP/") == 0) {
								String res[] = str.split(" ");
								if (res.length >= 2) {
									try {
										httpReturnCode = Integer.parseInt(res[1]);
									} catch (Exception e) {

									}
								}
							}
							lineS = i + 1;
							// Header names are case-insensitive (many servers send "Content-length").
							int j = str.toLowerCase().indexOf("content-length:");
							if (j >= 0) {
								j += "Content-Length:".length();
								int numberStart = -1, numberEnd = -1;
								for (int k = j; ; ++k) {
									char c = str.charAt(k);
									if (c == '\n') {
										break;
									}
									if (c < '0' || c > '9') {
										if (numberStart > 0 && numberEnd == -1) {
											numberEnd = k;
											break;
										}
									} else {
										if (numberStart == -1) {
											numberStart = k;
										}
									}
								}
								if (numberEnd > numberStart) {
									try {
										contentLen = Integer.parseInt(str.substring(numberStart, numberEnd));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (contentLen == 0) {
									throw new Exception("Can not get content length:" + str);
								}
							}
							// headEnd
							else if (str.length() <= 2) {
								// The body bytes already in this buffer are copied out so the file
								// and filter get only body data.
								size = contentLen - (rl - end - 1); 
								headerData = false;
								lineS = 0;
								int readCount = rl-end-1;
								byte[] buff2 = new byte[readCount];
								System.arraycopy(buff, rl-readCount, buff2, 0, readCount);
								if (fout != null) {
									fout.write(buff2);
								}
								if(httpReturnCode >= 400) {
									errorContent.append(new String(buff2));
								}
								if(mFilter != null) {
									mFilter.filter(buff2,readCount);
								}
		
								break;
							}

						}
					}

					if (lineS == 0) {
						bufferStart += rl;
					} else {
						bufferStart = i - lineS;
						JalvilixDebuger.d(S2P, "lineS" + lineS + " i1:" + i + " rest data is:" + size);
						System.arraycopy(buff, lineS, buff, 0, bufferStart);
					}
				} else {
					// Once the header is done nothing is carried over, so later reads fill the
					// buffer from offset 0.
					bufferStart = 0;
				}

				int left = BUFFER_LEN - bufferStart;
				if (size == 0) {
					break;
				}

				try {

					rl = connectSession.readFromServer(buff, bufferStart, left);
					if (rl < 0) {
						break;
					}
					connectSession.write2Player(buff, bufferStart, rl);

					if (fout != null) {
						fout.write(buff, bufferStart, rl);
					}
					if(httpReturnCode >= 400) {
						errorContent.append(new String(buff, bufferStart, rl));
					}
					// The filter receives only bytes read after the header end.
					if(mFilter != null && !headerData) {
						byte[] dataBlock = new byte[rl]; 
						System.arraycopy(buff, bufferStart, dataBlock, 0, rl); 
						mFilter.filter(dataBlock,rl);
					}
					size -= rl;
					
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch(Exception e) {
			// Rethrown so toPlayerThread ends the session; finally still closes the segment file.
			throw e;
		} finally {
			if (fout != null)
				try {
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}

	/**
	 * Response thread of one session: each chunk that opens a response goes to m3u8Makeup or
	 * tsFilter by the m3u8File flag, and each parser consumes its whole response, so responses on
	 * one connection are handled in turn.
	 */
	protected void toPlayerThread(final ConnectSession connectSession) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buff = new byte[BUFFER_LEN];
				int rl;
				int dataLen = 0;
			

			
				try {
					while (true) {
						rl = connectSession.readFromServer(buff, 0, buff.length);
						if (rl > 0) {
							if (connectSession.m3u8File) {
								String newM3u8 = m3u8Makeup(connectSession, buff, rl).toString();
								connectSession.write2Player(newM3u8.getBytes());
							} else {
								tsFilter(connectSession, buff, rl);
							}
						} else if (rl < 0) {
							break;
						}
					}
					JalvilixDebuger.d(S2P, "get the " + rl + ", so ready to stop the connection, dataLen:" + dataLen);
					if(connectSession.m3u8File && dataLen > 0) {
						connectSession.write2Player(buff,0,dataLen);
						JalvilixDebuger.d(S2P,"not m3u8 file tyep, write:" + dataLen);
					}
				} catch (Exception e) {
					if (!JalvilixDebuger.isDisableJalvilixDebug()) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}



	/**
	 * Only the listening socket is closed; sessions already accepted keep their threads until
	 * their own sockets end.
	 */
	public void shutdown() {
		if (mServer != null) {
			try {
				JalvilixDebuger.d(TAG1, "mproxy server close");
				mServer.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
