/*
 * Downloads an update APK on a background thread into a ".temp" file and resumes partial downloads
 * with an HTTP Range request. The finished file gets the server's Last-Modified time, which later
 * identifies a complete download. Native code starts with startUpdateGame, polls getApkDownSize
 * and getApkAllSize for progress, and calls isReadyForInstall. sendMsg turns each outcome into the
 * static flags or a JavaCallCpp.updateState code, and cancelUpdate stops the write loop.
 */
package com.peldevik.dz.majiang;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class UpdateHelper{
	static UpdateHelper	instance=null;
	/**
	 * Set by sendMsg when downLoadFile finds the APK already complete; isReadyForInstall reads it
	 * together with fileFinish.
	 */
	private static boolean fileIsExist = false;
	private static boolean fileFinish = false;
	private String downUrl = null;
	/**
	 * Written by the download thread and read by getApkDownSize; it starts at the resumed byte
	 * count, not at zero.
	 */
	private long downLoadFileSize = 0;
	private long fileSize = 0;
	private String filePath;	
	private String filename;
	private String filenametemp;
	private final static int UPDATE_MSG_INIT = 0;      //初始化
	private final static int UPDATE_MSG_EXIST = 1;      //文件存在
	private final static int UPDATE_MSG_FINISH = 2;     //下载结束
	private final static int UPDATE_MSG_EXCEP = 3;      //exception
	private final static int UPDATE_NO_ERROR	   = 0;
	private final static int UPDATE_NO_MEMCARD  = 1;
	private final static int UPDATE_NET_ERROR   = 2;
	private final static int UPDATE_MSG_NO_MEMCARD = 4;      //无sd卡
	private final static int UPDATE_MSG_ERROR_PATH = 5;      //路径错误
	private final static int UPDATE_MSG_ERROR_NET = 6;      //网络错误
	private final static int UPDATE_EXCEP_ERROR = UPDATE_MSG_EXCEP;
	
	/**
	 * Checked before each buffer is written; startDownFile clears it again.
	 */
	private static boolean menuCancelUpdate = false;
	
	public static UpdateHelper getInstance(){
		if(instance==null){
			instance=new UpdateHelper();
			// The first call also resets the native update state and the cancel flag.
			JavaCallCpp.updateState(UPDATE_NO_ERROR);
			menuCancelUpdate = false;
		}
		return instance;
	}
	
	public static boolean 	startUpdateGame(String path){
		
		
		return UpdateHelper.getInstance().beginDownApk(path);
	}
	
	/**
	 * Keeps the text after the last '/', or the whole string if it has no '/'; for example,
	 * "a/b/game.apk" gives "game.apk".
	 */
	public static String 	getApkFileName(String url){
		
		UpdateHelper.getInstance().filename = url.substring(url.lastIndexOf("/")+1);
		return UpdateHelper.getInstance().filename;
	}
	
	
	public 	static long 	getApkDownSize(){
		
		return UpdateHelper.getInstance().downLoadFileSize;
	}
	
	public 	static long 	getApkAllSize(){
		return UpdateHelper.getInstance().fileSize;
	}
	
	public 	static boolean isApkFileExist(String url){
		return UpdateHelper.getInstance().isFileFinished(url, DouzhiUtils.getApkPath());
		
	}
	
	public 	static void 	cancelUpdate(){
		DouzhiUtils.DebugLog("cancelUpdate¡ ");
		menuCancelUpdate = true;
	}
	
	
	/**
	 * True after an UPDATE_MSG_FINISH or UPDATE_MSG_EXIST report, until the next UPDATE_MSG_INIT
	 * clears both flags.
	 */
	public static boolean isReadyForInstall(){

		
		return fileFinish || fileIsExist;
	}
	
	/**
	 * Returns true as soon as the thread is started, so download errors surface only through
	 * sendMsg. A null path or a missing SD card returns false.
	 */
	public boolean	 beginDownApk(String url){
			boolean bRet = false;
			
			filePath = DouzhiUtils.getApkPath();
			
		
			if(filePath == null){
				sendMsg(UPDATE_MSG_ERROR_PATH);
			}
			else{
				if(!DouzhiUtils.hasSdcard()){
					sendMsg(UPDATE_MSG_NO_MEMCARD);
				}
				else{
					bRet = true;		
					startDownFile(url);
				}
			}
			return bRet;
	}
	
	
	
	public void startDownFile(String url){
		this.downUrl = url;
		menuCancelUpdate = false;
        // The download and all its exceptions stay on this thread; each caught exception becomes
        // an exception state for native code.
        new Thread("Update Activity Thread!") {
                public void run(){
                    try{
                    	DouzhiUtils.DebugLog("start download url = " + downUrl);

                        downLoadFile(downUrl, filePath);

                    } 
                    catch (ClientProtocolException e){
                        Log.e("tag", "error: " + e.getMessage(), e);
                        sendMsg(UpdateHelper.UPDATE_MSG_EXCEP);
                    } 
                    catch (IOException e){
                        Log.e("tag", "error: " + e.getMessage(), e);
                        sendMsg(UPDATE_EXCEP_ERROR);
                    }
                }
        }.start();
		
	}
	
	/**
	 * The path is joined to the file name with no separator added, so it must end with one. A
	 * complete file matches when its modification time equals the server's Last-Modified header,
	 * which downLoadFile copies onto it when it finishes.
	 */
	public boolean isFileFinished(String url,String path){
        String downfilename = url.substring(url.lastIndexOf("/") + 1);
        File onSaveFile = new File(path + downfilename);
        boolean bRet = false;
        if(onSaveFile.exists()){
    		try {
    	        URL myURL = new URL(url);  
    	        HttpURLConnection conn = (HttpURLConnection)myURL.openConnection();
				if(onSaveFile.lastModified() == conn.getLastModified()){
					bRet = true;
					conn.disconnect();
				}
				else
				{
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
				sendMsg(UPDATE_EXCEP_ERROR);
			} catch (IOException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
				sendMsg(UPDATE_EXCEP_ERROR);
			}
		}
		return bRet;
	}
	
	
	public void downLoadFile(String url, String path) throws IOException
    {
        
		filename = url.substring(url.lastIndexOf("/") + 1);
        File onSaveFile = new File(path + filename);
        
       
        // A complete file needs no download; otherwise any stale final file is deleted and the
        // temp file is used.
        if(isFileFinished(url, path))
        {
            sendMsg(UPDATE_MSG_EXIST);
        }
        else 
        {
            if(onSaveFile.exists()){
				onSaveFile.delete();
        	}
            filenametemp = this.filename + ".temp";
            File onSaveFileTemp = new File(path + filenametemp);
        	if(onSaveFileTemp.exists()){
        	}
        	

        	RandomAccessFile rwoSavedFile = null;
        	FileOutputStream fos = null;
        	long mCurSize ;
        	boolean reWriteFlag = false;
        	// An existing temp file is appended to from its current length; otherwise a new temp
        	// file is written from byte 0.
        	if( onSaveFileTemp.exists()){
        		mCurSize = onSaveFileTemp.length();  
        	    rwoSavedFile = new RandomAccessFile(path+filenametemp, "rw");
        	    DouzhiUtils.DebugLog(onSaveFileTemp.getName() + " has " + mCurSize + " bytes ");
        	    reWriteFlag = true;
            	rwoSavedFile.seek(rwoSavedFile.length());  
        	}
        	else {
        		mCurSize = 0;
            	fos = new FileOutputStream(onSaveFileTemp);
        	}
        	    	
           
        	    
        	    URL myURL = new URL(url);  
    	        HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
    	        

    	        conn.setRequestProperty("Accept-Encoding", "identity");  
    	        conn.setRequestProperty("User-Agent", "NetFox");  
    	        // 断点续传：从已下载的位置继续请求
    	        String sProperty = "bytes=" + mCurSize + "-";
    	        // For example, a 300,000-byte temp file sends "bytes=300000-", so only the rest is
    	        // requested.
    	        conn.setRequestProperty("RANGE", sProperty);  
    	        conn.connect();
    	        // Read before the body so the finished file can be stamped with it.
    	        long httpLastModified = conn.getLastModified();
    	        
    	        
    	        
    	        int status = conn.getResponseCode();

    	        DouzhiUtils.DebugLog("status : " + status);
    	        
    	        if(status < 400)
    	        {
    	        				
    				InputStream is = conn.getInputStream();  
    				// A 200 reply to a resume request carries the whole file. setLength(0) also
    				// moves the file pointer back to 0, so the writes start over.
    				if(reWriteFlag && status == HttpURLConnection.HTTP_OK)
    				{
    					// 服务器不支持断点续传，返回整个文件：从头重写
    					mCurSize = 0;
    					rwoSavedFile.setLength(0);
    				}
    				// Content length plus bytes already held; for example, a 206 reply of 700,000
    				// bytes after 300,000 resumed gives 1,000,000. An unknown length (-1) with
    				// nothing resumed gives -1 and throws below.
    				fileSize = conn.getContentLength() + mCurSize;
    				
    				DouzhiUtils.DebugLog("fileSize : " + fileSize);
    	
    	
    	            if (fileSize <= 0)
    	            {
    	                throw new IOException("can't get file size !");
    	            }
    	
    	            if (is == null)
    	            {
    	                throw new RuntimeException("stream is null !");
    	
    	            }
    	
    	            byte buf[] = new byte[1024];
    	            downLoadFileSize = mCurSize;
    	            sendMsg(UpdateHelper.UPDATE_MSG_INIT);
    	            do
    	            {
    	                int numread = is.read(buf);
    	                if (numread == -1)
    	                {
    	                    // Only a full read reaches here, so the final name and its timestamp
    	                    // mark a complete download for isFileFinished.
    	                    onSaveFileTemp.renameTo(onSaveFile);
    	                    onSaveFile.setLastModified(httpLastModified);
    	                    sendMsg(UpdateHelper.UPDATE_MSG_FINISH);
    	                    break;
    	                }

					
						if(UpdateHelper.menuCancelUpdate == false)
						{
							if(reWriteFlag == false)
        	            	{
								fos.write(buf, 0, numread);	
        	            	}
        	            	else
        	            	{
        	            		rwoSavedFile.write(buf, 0, numread);	
        	            	}
        	            	
        	            	downLoadFileSize += numread;
						}
						else
						{
							DouzhiUtils.DebugLog("menuCancelUpdate = true");
							// A cancelled download keeps its temp file, so the next download
							// resumes from its length.
							break;
						}
    	                

    	            } 
    	            while (true);
    	            try{
    	     	    	DouzhiUtils.DebugLog("disconnect !!!");
    	                conn.disconnect();
    	                is.close();
    	                if(reWriteFlag == false){
    	            		fos.close();
                    	}
                    	else{
                    		rwoSavedFile.close();
                    	}
                    } catch (Exception ex){
                        Log.e("tag", "error: " + ex.getMessage(), ex);
                        sendMsg(UpdateHelper.UPDATE_EXCEP_ERROR);
                    }
                }
                else
                {
                    // A status of 400 or more writes nothing and reports a network error.
                    sendMsg(UpdateHelper.UPDATE_MSG_ERROR_NET);
                    conn.disconnect();
                    if(reWriteFlag == false){
                    	fos.close();
                    }
                    else{
                    	rwoSavedFile.close();
                    }
                }
        	     
        }
    }
	
	/**
	 * Flag messages only change the static install flags; error messages pass a state code to
	 * native code. The path error reports the same code as a missing SD card.
	 */
	private void sendMsg(int flag){
		switch(flag){

		case UPDATE_MSG_INIT:
			DouzhiUtils.DebugLog("UPDATE_MSG_INIT");
			fileIsExist = false;
			fileFinish	= false;
			break;
		case UPDATE_MSG_EXIST:
			DouzhiUtils.DebugLog("UPDATE_MSG_EXIST");
			fileIsExist = true;
			break;
		case UPDATE_MSG_FINISH:
			DouzhiUtils.DebugLog("UPDATE_MSG_FINISH");
			fileFinish	= true;
			break;
		case UPDATE_MSG_EXCEP:
			JavaCallCpp.updateState(UpdateHelper.UPDATE_MSG_EXCEP);
			DouzhiUtils.DebugLog("UPDATE_MSG_EXCEP");
			break;

		case UPDATE_MSG_NO_MEMCARD:
			JavaCallCpp.updateState(UpdateHelper.UPDATE_NO_MEMCARD);
			DouzhiUtils.DebugLog("UPDATE_MSG_NO_MEMCARD");
			break;
		case UPDATE_MSG_ERROR_PATH:
			JavaCallCpp.updateState(UpdateHelper.UPDATE_NO_MEMCARD);
			DouzhiUtils.DebugLog("UPDATE_MSG_ERROR_PATH");
			break;		
		case UPDATE_MSG_ERROR_NET:
			JavaCallCpp.updateState(UpdateHelper.UPDATE_NET_ERROR);
			DouzhiUtils.DebugLog("UPDATE_MSG_ERROR_NET");
			break; 
		default:
				
				break;
		
		}
	}
	
}
