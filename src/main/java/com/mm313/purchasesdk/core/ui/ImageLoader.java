/*
 * Loads bitmaps from the app's assets, caches them by path, and resizes the ones named in two
 * lists to suit the screen density. initImageLists fills those lists and has to run before the
 * first load, because a bitmap is scaled only when it enters the cache and is never rescaled
 * afterwards. The scale factor and density it reads come from static fields set elsewhere. The
 * many public static size fields are shared layout values that the dialogs read when they build
 * their views.
 */
package com.mm313.purchasesdk.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片加载工具类
 */
public final class ImageLoader {
	
	public static int marginLarge = 20;
	
	public static int buttonHeight = 80;

	/** Percent of the 800 px reference size; GlobalConfig.initScreenLayout sets it. */
	public static int buttonScale = 100;

	public static int rowHeight = 55;
	
	public static int screenWidth = 480;

	public static int screenHeight = 800;

	public static int offsetX = 0;

	public static int offsetY = 0;

	public static int layoutHeight = 280;
	
	public static int marginXLarge = 20;
	
	public static int marginTiny = 5;

	public static int textPadding = 15;
	
	public static int marginMedium = 10;
	
	public static int titleColor = 20;
	
	public static int paddingTop = 10;
	
	public static int paddingBottom = 10;

	public static int paddingSide = 5;
	
	/**
	 * Factor applied to both axes of screen-scaled images, and multiplied by 2.5 or 1.5 for
	 * enlarged ones.
	 */
	public static float scale = 1;
	
	/**
	 * Paths scaled by scale when first loaded; the list is empty until initImageLists runs.
	 */
	private static ArrayList scaledImagePaths = new ArrayList();
	
	public static float smallSize = 40;

	public static float largeSize = 80;

	/**
	 * Paths enlarged according to density when first loaded; also filled by initImageLists.
	 */
	private static ArrayList enlargedImagePaths = new ArrayList();

	public static int unusedSize ;
	public static float iconScale = 1;
	
	/**
	 * Maps an asset path to its already-resized bitmap, so each file is decoded and scaled once
	 * and later calls share the same Bitmap object.
	 */
	private static HashMap imageCache = new HashMap();
	
	public static float layoutScale = 1;

	public static float contentScale = 1;

	/**
	 * Returns a filtered copy scaled by the given factors, except along an axis only one pixel
	 * long, which keeps its size. A 200x1 line at 1.5 becomes 300x1, and a 1x1 image takes the
	 * height branch, so only its width changes.
	 */
	private static Bitmap scaleBitmap(float scaleW, float scaleH, Bitmap bmpsrc) {
		Matrix matrix = new Matrix();
		int bmpSrcH = bmpsrc.getHeight();
		int bmpSrcW = bmpsrc.getWidth();
		if (bmpSrcH > 1 && bmpSrcW > 1) {
			matrix.postScale(scaleW, scaleH);

			return Bitmap.createBitmap(bmpsrc, 0, 0, bmpSrcW, bmpSrcH, matrix,
					true);
		} else if (bmpSrcH <= 1) {
			matrix.postScale(scaleW, 1);
			return Bitmap.createBitmap(bmpsrc, 0, 0, bmpSrcW, bmpSrcH, matrix,
					true);
		} else if (bmpSrcW <= 1) {
			matrix.postScale(1, scaleH);
			return Bitmap.createBitmap(bmpsrc, 0, 0, bmpSrcW, bmpSrcH, matrix,
					true);
		}
		return bmpsrc;

	}

	public static Bitmap loadBitmap(Context context, String filename) {
		return loadAssetBitmap(context, filename);
	}

	public static float textSizeNormal = 16;

	public static Boolean enabledFlag = false;

	public static float textSizeSmall = 14;

	public static float textSizeMedium = 16;

	public static float textSizeLarge = 18;

	public static float textSizeXLarge = 20;
	
	/**
	 * The two comparisons together mean density exactly 1, where the input is returned unchanged;
	 * any other density scales both axes by scale.
	 */
	private static Bitmap applyScreenScale(Bitmap bitmap){
		
		if (GlobalConfig.density <= 1 && GlobalConfig.density >= 1) {
			return bitmap;
		}else{
			return scaleBitmap(scale, scale, bitmap);
		}
	}
	
	/**
	 * Reads the cache only; a path that loadAssetBitmap has not stored yet yields null, and
	 * nothing is loaded here.
	 */
	public static Bitmap getCachedBitmap(String filePath){
		Bitmap bitmap = (Bitmap) imageCache.get(filePath);
		if (bitmap == null) {
			if (filePath.equals("mmiap/image/vertical/logo2.png")) {
				bitmap = null;
			}
			if (bitmap == null) {
				return null;
			}
			if (scaledImagePaths.contains(filePath)) {
				Bitmap newBitmap = null;
				newBitmap = applyScreenScale(bitmap);
				if (newBitmap != bitmap) {
					bitmap.recycle();
					bitmap = newBitmap;
				}
				imageCache.put(filePath, bitmap);
			}else{
				imageCache.put(filePath, bitmap);
			}
			
		}
		return bitmap;
	}
	
	public static void release(){
	}

	/**
	 * On a cache miss, decodes the asset, resizes it according to which list holds its path, and
	 * caches the result. A failed open or read is logged, returns null and caches nothing, so the
	 * next call tries again.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filePath) {
		if (imageCache == null) {
			imageCache = new HashMap();
		}
		
		Bitmap bitmap = (Bitmap) imageCache.get(filePath);
		if (bitmap == null) {
			AssetManager manager = context.getAssets();

			try {
				InputStream in = manager.open(filePath);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (scaledImagePaths.contains(filePath)) {
					Bitmap newBitmap = applyScreenScale(bitmap);
					// The decoded bitmap is recycled only when a new one was made; at density 1
					// applyScreenScale returns the same object, which must stay usable for the
					// cache.
					if (newBitmap != bitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
					imageCache.put(filePath, bitmap);

				} else if (enlargedImagePaths.contains(filePath)) {
					Bitmap newBitmap = null;
					// Density above 1 enlarges by scale*2.5, exactly 1 keeps the size, and below 1
					// uses scale*1.5. With scale 1.5 and density 2, a 16 px checkbox comes out at
					// 60 px.
					if (GlobalConfig.density > 1) {
						newBitmap = scaleBitmap(scale * 2.5f, scale * 2.5f,
								bitmap);
					} else if (GlobalConfig.density >= 1) {
						newBitmap = bitmap;
					} else {
						newBitmap = scaleBitmap(scale * 1.5f, scale * 1.5f,
								bitmap);
					}
					if (newBitmap != bitmap) {
						bitmap.recycle();
						bitmap = newBitmap;
					}
					imageCache.put(filePath, bitmap);
				}else{
					imageCache.put(filePath, bitmap);
				}
			} catch (IOException e) {
				Logger.warn("ReadImageFile", "read image fail.......");
				e.printStackTrace();
				bitmap = null;
			}

		}

		return bitmap;
	}
	
	/**
	 * Clearing first keeps repeated calls from adding duplicate paths. Bitmaps already in the
	 * cache keep whatever size they were stored with.
	 */
	public static void initImageLists(){
		
		//拉伸大小的图片
		if (scaledImagePaths.size() != 0) {
			scaledImagePaths.clear();
		}
		scaledImagePaths.add("mmiap/image/vertical/logo1.png");
		scaledImagePaths.add("mmiap/image/vertical/title2_bg.png");
		scaledImagePaths.add("mmiap/image/vertical/icon_success.gif");
		scaledImagePaths.add("mmiap/image/vertical/icon_false.gif");
		scaledImagePaths.add("mmiap/image/vertical/icon_info.gif");
		scaledImagePaths.add("mmiap/image/vertical/infoline.png");
		scaledImagePaths.add("mmiap/image/vertical/logo2.png");
		scaledImagePaths.add("mmiap/image/vertical/icon_chifubao.png");
		scaledImagePaths.add("mmiap/image/vertical/button_back_Press.png");
		scaledImagePaths.add("mmiap/image/vertical/btn_smalltitle_close.png");
		scaledImagePaths.add("mmiap/image/vertical/btn_weiview_close.png");

		//放大大小的图片
		if (enlargedImagePaths.size() != 0) {
			enlargedImagePaths.clear();
		}
		enlargedImagePaths.add("mmiap/image/vertical/checkbox_checked.png");
		enlargedImagePaths.add("mmiap/image/vertical/checkbox_uncheck.png");
		enlargedImagePaths.add("mmiap/image/vertical/right_arrow.png");
		enlargedImagePaths
				.add("mmiap/image/vertical/pay_record.png");
	}
	
}
