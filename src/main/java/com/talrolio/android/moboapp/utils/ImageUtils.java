/*
 * Loads images by URL through a disk cache whose file names are the hex MD5 of the URL, kept in a
 * hidden images folder on external storage. getImage and setBitmapToImageView check the cache
 * first. On a miss, getBitmapFromInternet streams the response into the cache file and then
 * decodes that file, so every successful download passes through disk. Two AsyncTask subclasses
 * run that download off the main thread and set the result on a weakly held ImageView, one of them
 * with a 300 ms fade-in. One shared instance is built from the first context given to getInstance.
 */
package com.talrolio.android.moboapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.talrolio.android.moboapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class ImageUtils {
	/**
	 * 上下文
	 */
	Context context;
	/**
	 * bitmap
	 */
	Bitmap bm;
	/**
	 * 目录
	 */
	File directory;
	/**
	 * 没有图片时显示的空白图片
	 */
	Bitmap bmEmpty;

	static ImageUtils instance;
	
	/**
	 * 得到实例
	 * @param context
	 * @return
	 */
	public static ImageUtils getInstance(Context context){
		// Once the instance exists, contexts passed on later calls are ignored.
		if(instance==null){
			instance = new ImageUtils(context);
		}
		return instance;
	}
	
	private ImageUtils(Context context){
		this.context = context;
		this.bmEmpty = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_image);
		// Without mounted external storage, directory stays null.
		if(isSdCardMount()){
			String sdcard = getSDAppPath();
			directory = new File(sdcard + "/.shopapp/images/");
		}
	}
	
	/**
	 * A cached image is decoded at once on the caller's thread; otherwise a task is started and
	 * the view is updated when it finishes.
	 */
	public void setBitmapToImageView(String filePath, ImageView iv,
			boolean isAnimation) {
		if (isSaved(filePath)) {
			Bitmap bm = getImageFromLocal(filePath);
			iv.setImageBitmap(bm);
		} else {
			if (isAnimation) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(iv);
				task.execute(filePath);
			} else {
				BitmapDownloaderTaskWithoutAnimation task = new BitmapDownloaderTaskWithoutAnimation(
						iv);
				task.execute(filePath);
			}
		}
	}

	/**
	 * 根据url值得到图片
	 * @param filePath
	 * @return
	 */
	public Bitmap getImage(String filePath) {
		if(filePath == null){
			return bmEmpty;
		}
		// A URL of only spaces, e.g. "  ", returns the placeholder without touching the cache or
		// the network.
		if(filePath.replaceAll(" ", "").equals("")){
			return bmEmpty;
		}
		if (isSaved(filePath)) {
			return getImageFromLocal(filePath);

		} else {
			return getBitmapFromInternet(filePath);

		}
	}
	
	/**
	 * 根据该url值从网络上下载图片
	 * @param filePath
	 * @return
	 */
	public Bitmap getBitmapFromInternet(String filePath) {
		File file = null;
		try {
			URL url = new URL(filePath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set, at 5 seconds.
			conn.setConnectTimeout(5 * 1000);
			InputStream inStream = conn.getInputStream();
			if (!directory.exists()) {
				directory.mkdirs();
			}
			// The cache file name is the 32-hex-digit MD5 of the full URL, so the same URL always
			// maps to the same file.
			file = new File(directory, getMD5(filePath));
			FileOutputStream out = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			while (true) {
				int len = inStream.read(buff);
				if (len != -1) {
					out.write(buff, 0, len);

				} else {
					break;
				}
			}
			out.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly written file so that isSaved does not report it as cached later.
			if (file != null) {
				file.delete();
			}
			return bmEmpty;
		}
		// Decodes from the cache file, so this result matches what later cache hits return.
		return getImageFromLocal(filePath);
	}

	/**
	 * 得到欢迎图片
	 */
	public Bitmap getWelcomeBitmap() {
		// The welcome image uses a fixed file name in the image folder rather than an MD5 name; if
		// that file is absent, a bundled drawable is returned and nothing is downloaded.
		File file = new File(directory,AppGlobal.LOCAL_WELCOME_IMAGE_FN);
		// 如果存在当前页面对应的本地图片，则直接获取它
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {// 如果不存在，则使用默认的欢迎图片
			return downloadWelcomeImage();
		}
	}

	/**
	 * 得到默认的欢迎图片
	 */
	private Bitmap downloadWelcomeImage() {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.test_welcome);
		return bm;
	}
	
	/**
	 * 根据路径得到图片
	 * @param filePath
	 * @return
	 */
	private Bitmap getImageFromLocal(String filePath) {
		File file = new File(directory, getMD5(filePath));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// BitmapFactory treats sample sizes below 1 as 1, so the image is decoded at full size.
		// The result is also stored in the bm field, which each call overwrites.
		options.inSampleSize = 0;
		bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bm;
	}
	
	/**
	 * 检查图片是否存在于本地
	 * @param filePath
	 * @return
	 */
	private boolean isSaved(String filePath) {
		File file = null;
		if (filePath == null) {
			// A null URL becomes an empty string before hashing, because getMD5 cannot hash null.
			filePath = new String();
		}
		file = new File(directory, getMD5(filePath));
		if (file.exists()) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * BitmapDownloaderTask,用来从网络下载bitmap
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;// 弱引用

		private String url;

		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmapFromInternet(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// When the task was cancelled, the view's image is cleared rather than set.
			if (isCancelled()) {
				bitmap = null;
			}
			// The weak reference lets a discarded view be collected during the download; a null
			// from get() skips the update.
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					// Fades from transparent to opaque over 300 ms; the view is made visible first
					// in case it was hidden.
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					// 设置动画执行时间
					animation.setDuration(300);
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					imageView.setAnimation(animation);
					animation.start();
				}
			}
		}
	}
	
	/**
	 * BitmapDownloaderTaskWithoutAnimation，没有渐显渐现动画，用来下载网络图片
	 */
	class BitmapDownloaderTaskWithoutAnimation extends
			AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		private String url;

		public BitmapDownloaderTaskWithoutAnimation(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmapFromInternet(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 根据文件名得到其MD5值
	 * 
	 * @return
	 */
	private static String getMD5(String text) {
		try {
			// MD5 turns any URL into a fixed-length file name; the text is encoded with the
			// platform default charset.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(text.getBytes());
			return getHashString(digest);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes two hex digits, high nibble first, e.g. byte 0xA3 gives "a3"; &
			// 0xf strips the sign extension of negative bytes.
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString().toLowerCase();
	}
	
	/**
	 * 判断存储卡是否可用
	 * @return
	 */
	private static boolean isSdCardMount(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}
	
	/**
	 * 得到SD根目录
	 * @return
	 */
	private static String getSDAppPath(){
		File sdDir=null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();
		}
		// sdDir is set only when storage is mounted; the constructor calls this only after
		// isSdCardMount returns true.
		return sdDir.toString();
	}
}
