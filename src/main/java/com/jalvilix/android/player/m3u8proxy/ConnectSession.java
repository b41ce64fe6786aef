/*
 * Holds both ends of one proxied connection, the player socket and the upstream server socket,
 * with their streams. The server socket arrives later through setServerSocket; until then
 * write2Server does nothing and readFromServer returns -1. Each read or write, on failure or end
 * of stream, closes and nulls the streams of that direction, then tryCloseAll closes a socket once
 * both of its streams are null. The null fields thus record which half-links are still alive, and
 * calls on a nulled stream become no-ops.
 */
package com.jalvilix.android.player.m3u8proxy;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectSession {
    private static final String TAG = "ConnectSession";
    private Socket playerSocket;
    private Socket serverSocket;
    private BufferedReader fromPlayerReader;
    private OutputStream toServerOutput;
    private OutputStream toPlayerOutput;
    private InputStream fromServerInput;
    /**
     * Starts false; no method here reads or sets it.
     */
    public boolean m3u8File;
    /** Origin url of the request last sent to the server; a cookie without Domain or Path belongs to it. */
    public String url;
    /**
     * If fetching a stream fails it stays null, so that direction behaves as already closed.
     */
    public ConnectSession(Socket player_socket){
        super();
        playerSocket = player_socket;
        m3u8File = false;
        try {
            fromPlayerReader = new BufferedReader(new InputStreamReader(player_socket.getInputStream()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            toPlayerOutput = player_socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public void setServerSocket(Socket server_socket){
        serverSocket = server_socket;

        try {
            fromServerInput = server_socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            toServerOutput = server_socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed write ends the whole server link, input and output, and tryCloseAll closes the
     * server socket; the player side is untouched.
     */
    public void write2Server(byte[] data){
        if(toServerOutput != null){
            try {
                toServerOutput.write(data);
            } catch (IOException e) {
            	e.printStackTrace();
            	try {
					toServerOutput.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
                toServerOutput = null;
                try {
                	if(fromServerInput != null){
                		fromServerInput.close();
                	}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
                fromServerInput = null;
                tryCloseAll();
            }
        }
    }

    /**
     * Returns null on end of stream, on a read error or when the reader is already gone; in each
     * case the player-to-server direction is dropped.
     */
    public String readLineFromPlayer(){

        String result = null;
        if(fromPlayerReader != null){
            try {
                result = fromPlayerReader.readLine();
            } catch (IOException e) {
                result = null;
            }
        }
        if(result == null){
            if(fromPlayerReader != null){
                try {
                    fromPlayerReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fromPlayerReader = null;
            }
            if(toServerOutput != null){
                try {
                    toServerOutput.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nulling the field makes tryCloseAll treat the server output side as finished.
                toServerOutput = null;
            }
            tryCloseAll();
        }
        return result;
    }

    /**
     * Returns the stream's byte count, or -1 on end of stream, error or no server stream; -1 drops
     * the server-to-player direction. Example: after this, the server socket closes only if
     * toServerOutput is already null, and the player socket only if fromPlayerReader is too.
     */
    public int readFromServer(byte[] buffer,int start,int length){

        int result = -1;
        if(fromServerInput != null){
            try {
                result = fromServerInput.read(buffer,start,length);
            } catch (IOException e) {
                result = -1;
            }
        }
        if(result == -1){
        	JalvilixDebuger.d(TAG, "read -1 length from server, close fromServer and toPlayer link ");
            if(fromServerInput != null){
                try {
                    fromServerInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fromServerInput = null;
            }
            if(toPlayerOutput != null){
            	try {
            		toPlayerOutput.close();
            	} catch (IOException e){
            		e.printStackTrace();
            	}
            	toPlayerOutput = null;
            }
            tryCloseAll();
            
        }
    	return result;
    }
    
    public void write2Player(byte[] data){
    	write2Player(data, 0, data.length);
    }
    /**
     * After a failed write, or if the player output was already gone, server input is closed too,
     * since its data has nowhere to go.
     */
    public void write2Player(byte[] data, int start, int len){
        if(toPlayerOutput != null){
            try {
                toPlayerOutput.write(data, start, len);
            } catch (IOException e) {
            	e.printStackTrace();
            	try {
					toPlayerOutput.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				toPlayerOutput = null;
            }
        }
        if(null == toPlayerOutput){
        	if(fromServerInput != null){
        		try {
					fromServerInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        		fromServerInput = null;
        	}
        	tryCloseAll();
        }
    }

    /**
     * A socket is closed only when both of its streams are null, and the field is nulled so it is
     * closed at most once.
     */
    private void tryCloseAll(){
    	if(fromPlayerReader == null && toPlayerOutput == null && playerSocket != null){
    		try {
    			JalvilixDebuger.d(TAG, "close player socket!");
				playerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			playerSocket = null;
    	}
    	if(fromServerInput == null && toServerOutput == null && serverSocket != null){
    		try {
    			JalvilixDebuger.d(TAG, "close server socket!");
				serverSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverSocket = null;
    	}
    }
}
