/*
 * Lets the user set an avatar. On creation it shows a chooser dialog. The user then picks a
 * gallery image or takes a camera photo into external storage, which goes to the system crop
 * activity for a 200x200 square. The cropped bitmap is saved as a JPEG in app storage and uploaded
 * over HTTP on a background thread. onActivityResult drives the chain by request code: gallery and
 * camera lead to crop, crop leads to save and upload, and any non-OK result finishes the activity;
 * the dialog listeners reach the activity through the static instance.
 */
package com.peldevik.dz.majiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.peldevik.dz.klmj.zy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UserInfoActivity extends Activity{	

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the activity being
	 * destroyed, so a newer instance is not wiped out by an older one.
	 */
	private static UserInfoActivity instance = null;
	/**
	 * Request codes that onActivityResult uses to tell the gallery, camera and crop results apart;
	 * they must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;  
	private static final int CAMERA_REQUEST_CODE = 1;  
	private static final int RESULT_REQUEST_CODE = 2;
	
	/**
	 * Base upload URL, assigned in onCreate from the release mode and read later by the upload
	 * thread.
	 */
	private static String upPicUrl = "";
	
	/**
	 * Subfolder appended to getFilesDir() by getUserImagePath.
	 */
	private static final String userDir = "/user/";
	/**
	 * Cached avatar directory; an empty value means getUserImagePath has not resolved it yet.
	 */
	private String userPath = "";
	private File headFile;
	private String headFilePath;
	
	/**
	 * Camera output file, set by headFromCamera and read again by toCliper when the crop starts.
	 */
	private File headRawFile;
	private String headRawFilePath;
	
	/**
	 * Dialog choices; their indexes 0 and 1 are the which values matched in modifyHeadDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.user_info);
		
		if(AppActivity.getAppActivity().getReleaseMode() == 1){
			upPicUrl = "http://img.mahjong.example:51520/MJImgServer/fm/";  //正式
		}else{
			upPicUrl = "http://img.mahjong.example:51520/MJImgServer/fm/";  //测试 
		}
		
		UserInfoActivity.setInstance(this);	
		
		// Opens the chooser immediately; every later step comes from its callbacks and from
		// onActivityResult.
		modifyHeadDialog();
		
		Log.d("common tool ","tester -" + Environment.getExternalStorageDirectory().getAbsolutePath());
        Log.d("common tool ", "tester - FilesDir "+getFilesDir());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			setInstance(null);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}

	public static UserInfoActivity getInstance() {
		return instance;
	}
	
	public static void setInstance(UserInfoActivity m) {
		instance = m;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = false;
    	switch(keyCode) { 
    	case KeyEvent.KEYCODE_BACK: //返回键				
    		// Back closes the activity at once and reports the key as handled.
    		finish();
    		result = true;
    		break;
    	default: 
    		result = super.onKeyDown(keyCode, event);	
    		break;
    	}
    	return result;
	}
	
	/*
	 * 更换头像选择弹窗
	 */
	private void modifyHeadDialog(){
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:	//选择系统相册	
							// Reaches the activity through the static instance, which is non-null
							// from onCreate until onDestroy.
							UserInfoActivity.getInstance().headFromGallery();				
							break;							
						case 1:	//拍照
							UserInfoActivity.getInstance().headFromCamera();
							break;
						default:							
							break;
						}
					}
				}

		)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Both the cancel button and backing out of the dialog end the activity, since no
				// picture will arrive.
				UserInfoActivity.getInstance().finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {		
				Log.d("common tool ","coder - "+"OnCancelListener");
				dialog.dismiss();
				
				UserInfoActivity.getInstance().finish();
			}
		})
			.show();		
	}
	
	/**
	 * Buckets user ids into directory numbers of 100000 ids each by returning the first i whose
	 * edge (i+1)*100000 exceeds userId; for example, userId 250000 passes edges 100000 and 200000
	 * and stops at 300000, giving 2, while ids below 100000 give 0.
	 */
	public static int getDir(int userId){
    	int dir = 0;
    	for (int i = 0; i < 200000; i++) {
    		long edge = (i+1) * 100000;
    		if (userId < edge) {
    			dir = i;
    			break;
    		}
    	}
        return dir;
    }
	
	/*
	 * 检查SD卡是否存在
	 */	
	public static boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts as usable, so read-only or removed storage is treated as
		// absent.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	/*
	 * 创建文件夹
	 */	
	public void createPath(String path) {								 
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last path segment, so the parent must exist; getFilesDir()
			// provides it for the avatar folder, and a failure is only logged.
			if (file.mkdir()) {
				Log.d("common tool ", "create dir " + path + "succ!");
			} else {
				Log.d("common tool ", "create dir " + path + "error!");
			}
		}
	}  	
		
	/*
	 * 获取用户头像路径
	 */
	public String getUserImagePath() {
		// Resolves and creates the folder on the first call, then returns the cached path on later
		// calls.
		if (userPath.trim().length() == 0) {
				userPath = getFilesDir() + userDir;
				
				DouzhiUtils.DebugLog("java -- getUserImagePath userPath" + userPath);
				createPath(userPath);
		}
		
		return userPath;
	}
	
	/*
	 * 从相册选头像
	 */
	public void headFromGallery(){
		Intent intentFromGallery = new Intent();  
        // 设置文件类型  
        intentFromGallery.setType("image/*");  
        // ACTION_GET_CONTENT with an image type lets any picker return a content Uri, which
        // arrives in onActivityResult under IMAGE_REQUEST_CODE.
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);      
        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);  
	}
	
	/*
	 * 用相机拍照
	 */
	public void headFromCamera(){			
		if (!hasSdcard()) {
			Toast.makeText(UserInfoActivity.this,
						"未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
	    }else{      
	        // The folder is created with mkdirs on each capture; a false return because it already
	        // exists is only logged.
	        headRawFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TexasTemp/";  
	        headRawFile = new File(headRawFilePath);	        
	        boolean ret = headRawFile.exists();
	        Log.d("common tool ", "is exists ret =  " + ret);
	        ret = headRawFile.mkdirs();
	        Log.d("common tool ", "is mkdirs ret =  " + ret);

	        // The file name is the user id followed by raw.jpg, for example 42raw.jpg for user 42,
	        // and each capture overwrites it.
	        headRawFilePath = headRawFilePath + AppActivity.getUserId()  + "raw.jpg";
	        Log.d("common tool ", "is headRawFilePath =  " + headRawFilePath);
	        
	        headRawFile = new File(headRawFilePath);	        
	        
	        // With EXTRA_OUTPUT set, the camera writes the picture to headRawFile, and toCliper
	        // later reads that file rather than the result Intent.
	        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        
	        // 指定调用相机拍照后照片的储存路径  
	        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( headRawFile ) );  
	        
	        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);  
	    }
	}
	
	/*
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
        // The crop request asks for a 1:1 selection scaled to 200x200, and return-data true makes
        // the bitmap come back in the result extras under data, where upDateUserHead reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例一 outputX outputY 是裁剪图片宽高 
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1); 
        
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);

        DouzhiUtils.DebugLog("startPhotoZoom!");
	}
	
	public void upDateUserHead(Intent data){
		// The local file is user_id_<id>.jpg in the avatar folder, for example user_id_42.jpg, and
		// it is replaced on each update.
		headFilePath = getUserImagePath() + "user_id_"+ AppActivity.getUserId() + ".jpg";	         
		
		File path = new File(getUserImagePath());	
		
		DouzhiUtils.DebugLog("upDateUserHead path  " + headFilePath);
		DouzhiUtils.DebugLog("getUserImagePath exists ret =  " + path.exists());
		
		headFile = new File(headFilePath);
		Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // A missing bitmap means there is nothing to save or upload.
            if (photo == null) {
            	return;
            }
            try {
            	FileOutputStream outStream = new FileOutputStream(this.headFile);	                
                // Compresses to JPEG at quality 50 of 100, writing straight into the avatar file.
                photo.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                
                outStream.flush();
                outStream.close();
                
                DouzhiUtils.DebugLog("upDateUserHead output flush");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
        }
        
        // Network I/O runs off the UI thread; lastModified and dir are captured when the thread
        // object is built, which is after the file is written.
        Thread thread = new Thread("upPicThread"){
        	long lastModified = headFile.lastModified();
        	int dir = getDir(AppActivity.getUserId());
        	public void run() {
		        try {
			        // The target path is avatar/<dir>/<id>.jpg under upPicUrl; for example, user
			        // 250000 gives avatar/2/250000.jpg.
			        String strUrl = upPicUrl + "avatar/"+dir+"/" + AppActivity.getUserId() + ".jpg";
			        DouzhiUtils.DebugLog("strUrl:"+strUrl);
			        DouzhiUtils.DebugLog("upDateUserHead lastModified:"+lastModified);
			        URL url = new URL(strUrl);		     
			        HttpURLConnection connection = (HttpURLConnection) url.openConnection();		        
			        connection.setDoOutput(true);
			        connection.setConnectTimeout(10000);
			        connection.addRequestProperty("User-Agent", "Texas/2.0");
			        // x-lm and x-fl carry the file's modification time and byte length alongside
			        // the raw octet-stream body.
			        connection.addRequestProperty("x-lm",""+lastModified);
			        connection.addRequestProperty("x-fl",""+headFile.length());
		        	connection.addRequestProperty("Content-Type", "application/octet-stream");	        
		        	OutputStream os = connection.getOutputStream();	  
		        	InputStream is = new FileInputStream(headFile);		        	
		        	byte[] buf = new byte[256];		        			        	
		        	int len = 0;
		        	while((len = is.read(buf)) != -1)
		        		os.write(buf, 0, len);
		        	os.flush();
		        	os.close();
		        	is.close();		
		     
		        	// The response body is read fully but only logged, together with the status
		        	// code.
		        	InputStream httpRsp = connection.getInputStream();
		        	ByteArrayOutputStream sbuff = new ByteArrayOutputStream();
		        	int l = 0;
		        	byte[] buf1 = new byte[256];
		        	while((l = httpRsp.read(buf1)) != -1)
		                sbuff.write(buf1, 0, l);
		        	httpRsp.close();

			     	DouzhiUtils.DebugLog("upload pic response code:"+connection.getResponseCode());
			     	DouzhiUtils.DebugLog(sbuff.toString());
		        	connection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}		     
        	}
        };
        thread.start();
	}	
	
	/**
	 * Posts the crop start to the UI thread, using the file the camera wrote.
	 */
	public void toCliper(){
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				startPhotoZoom(Uri.fromFile(headRawFile));
			}
		});	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
		// Any non-OK result, such as backing out of the picker, camera or crop, finishes the
		// activity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {  
            case IMAGE_REQUEST_CODE:  
            	DouzhiUtils.DebugLog("IMAGE_REQUEST_CODE");
            	DouzhiUtils.DebugLog("IMAGE_REQUEST_CODE data " +data );
                startPhotoZoom(data.getData());  
                break;  
            case CAMERA_REQUEST_CODE:  
            	DouzhiUtils.DebugLog("CAMERA_REQUEST_CODE!!!!!");
            	toCliper();
                break;  
            case RESULT_REQUEST_CODE:  
            	DouzhiUtils.DebugLog("RESULT_REQUEST_CODE!!!!!1");
                if (data != null) {  
                	// The upload thread starts here, then native code is notified and the activity
                	// closes; the started thread is not tied to the activity's lifetime.
                	upDateUserHead(data);
                	JavaCallCpp.uploadHeadFinish();
                	finish();
                }  
                break;  
            }   			
		}else{
			finish();
		}		
    }
}
