package com.mm313.purchasesdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mm313.common.util.AppInfo;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.ResponseParser;
import jpay.mmpay.security.JSecurity;

import java.util.Calendar;

public class LocalDataStore implements PayProcessor {
   private static final String TAG = LocalDataStore.class.getSimpleName();
   private Context context;
   /**
    * Order last given to queryAuthValue or buildRequest; buildSign and isValid read it after their
    * queries have set it.
    */
   protected OrderInfo currentOrder;
   protected SQLiteDatabase database;
   protected LicenseDatabaseHelper dbHelper;

   public LocalDataStore(Context var1) {
      this.context = var1;
   }

   // Reads one column of a licence that has not expired yet
   private String queryAuthValue(String var1, OrderInfo var2) {
      boolean var3 = false;
      String var6 = null;
      this.openDatabase();
      this.currentOrder = var2;
      // Current time in milliseconds, bound to notAfter>?, so a licence counts only while its
      // expiry is still ahead of now.
      String var4 = String.valueOf(Calendar.getInstance().getTimeInMillis());
      SQLiteDatabase var5 = this.database;
      String[] var9 = new String[]{this.currentOrder.getAppId(), this.currentOrder.getPayCode(), GlobalConfig.getImsiOrDefault(), var4};
      Cursor var10 = var5.query("auth", new String[]{var1}, "appid=? and paycode=? and imsi=? and notAfter>?", var9, (String)null, (String)null, (String)null);
      var10.moveToFirst();
      // With no matching row, null is returned. When several rows match, only the first is read.
      if(var10.getCount() == 0) {
         var3 = true;
      }

      if(var3) {
         var10.close();
         this.dbHelper.close();
      } else {
         int var13 = var10.getColumnIndex(var1);
         var6 = var10.getString(var13);
         var10.close();
         this.dbHelper.close();
         return var6;
      }

      return var6;
   }

   private void openDatabase() {
      this.dbHelper = new LicenseDatabaseHelper(this.context);
      this.database = this.dbHelper.getWritableDatabase();
   }

   @Override
   public final int checkResult(BaseRequest var1, ResponseParser var2, OrderInfo var3) {
      // Always -1: this processor makes no network check.
      return -1;
   }

   @Override
   public final String buildRequest(Context var1, OrderInfo var2) {
      boolean var3 = false;
      Object var4 = null;
      // Opens its own helper with the passed context rather than the one given to the constructor.
      this.dbHelper = new LicenseDatabaseHelper(var1);
      this.database = this.dbHelper.getWritableDatabase();
      this.currentOrder = var2;
      SQLiteDatabase var5 = this.database;
      String[] var6 = new String[]{"content", "apksignature"};
      String[] var8 = new String[]{var2.getAppId(), GlobalConfig.getImsiOrDefault()};
      Cursor var9 = var5.query("copyright", var6, "appid=? and imsi=?", var8, (String)null, (String)null, (String)null);
      var9.moveToFirst();
      if(var9.getCount() == 0) {
         var3 = true;
      }

      if(var3) {
         var9.close();
         this.dbHelper.close();
         return (String)var4;
      } else {
         String var10 = var9.getString(var9.getColumnIndex("apksignature"));
         String var11 = TAG;
         StringBuilder var12 = (new StringBuilder("database signature=")).append(var10);
         Logger.info(var11, var12.toString());
         if(JSecurity.checkSignature(var10) != 0) {
            Logger.info(TAG, "signature is error!");
            var9.close();
            this.dbHelper.close();
            this.openDatabase();
            this.database.execSQL("delete from copyright");
            this.dbHelper.close();
            return (String)var4;
         } else {
            int var15 = var9.getColumnIndex("content");
            String var16 = var9.getString(var15);
            var9.close();
            this.dbHelper.close();
            return var16;
         }
      }
   }

   @Override
   public final String buildRequestBody(BaseRequest var1, ResponseParser var2, OrderInfo var3) {
      return null;
   }

   @Override
   public final String buildResponse(BaseRequest var1, ResponseParser var2, OrderInfo var3) {
      return null;
   }

   @Override
   public final String buildSign(ResponseParser var1, OrderInfo var2) {
      // Two separate queries, each opening and closing the database, with the same app id, pay
      // code and IMSI filter.
      String var3 = this.queryAuthValue("content", var2);
      String var4 = this.queryAuthValue("orderId", var2);
      String var5 = TAG;
      StringBuilder var6 = (new StringBuilder("content =")).append(var3).append(" orderID=");
      Logger.info(var5, var6.append(var4).toString());
      // Returns the order id only when licence content was found; the order id can still be null
      // if that column is null.
      if(var3 != null) {
         Context var13 = this.context;
         AppSession var14 = AppSession.getInstance();
         String var15 = var14.config.appKey;
         OrderInfo var16 = this.currentOrder;
         AuthFileHelper.saveAuth(var13, var16, var3, var4);
         return var4;
      } else {
         var4 = null;
         return var4;
      }
   }

   @Override
   public final String buildSignedData(BaseRequest var1, ResponseParser var2, OrderInfo var3) {
      return null;
   }

   public final void clearData() {
      this.openDatabase();
      this.database.execSQL("delete from data");
      this.dbHelper.close();
   }

   public final void deleteAuth(String var1, String var2, String var3) {
      this.openDatabase();
      SQLiteDatabase var6 = this.database;
      String var7 = "appID = ? and paycode = ? and imsi = ?";
      String[] var9 = new String[]{var1, var2, var3};
      var6.delete("auth", var7, var9);
      this.dbHelper.close();
   }

   @Override
   public final boolean isValid(BaseRequest var1, ResponseParser var2, OrderInfo var3) {
      String var4 = this.queryAuthValue("content", var3);
      String var5 = this.queryAuthValue("orderId", var3);
      if(var4 != null) {
         Context var11 = this.context;
         // currentOrder here is var3, because queryAuthValue just assigned it.
         this.currentOrder.applyDefaults();
         OrderInfo var12 = this.currentOrder;
         AuthFileHelper.saveAuth(var11, var12, var4, var5);
         // On a local licence hit, code 104 is reported and the stored order id is copied into the
         // parser, so no network round trip is needed.
         BasePurchase.reportCode(104);
         var2.setOrderId(var5);
         return true;
      } else {
         return false;
      }
   }

   public final String loadData() {
      this.openDatabase();
      String.valueOf(Calendar.getInstance().getTimeInMillis());
      // Only the first row is decrypted; saveData keeps the table at one row.
      Cursor var1 = this.database.query("data", new String[]{"*"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
      var1.moveToFirst();
      if(var1.getCount() == 0) {
         var1.close();
         this.dbHelper.close();
         return null;
      } else {
         String var2 = JSecurity.decryptPapaya(var1.getString(var1.getColumnIndex("dat")));
         var1.close();
         this.dbHelper.close();
         return var2;
      }
   }

   public final void saveCopyright(String var1, String var2, String var3) {
      ContentValues var4 = new ContentValues();
      var4.put("imsi", var3);
      var4.put("appid", var1);
      var4.put("content", var2);
      var4.put("apksignature", AppInfo.signature);
      this.openDatabase();
      SQLiteDatabase var7 = this.database;
      String var8 = "appID = ? and imsi = ?";
      String[] var10 = new String[]{var1, var3};
      // SQLite matches column names without regard to case, so appID here is the appid column.
      // Deleting before inserting leaves at most one row per app id and IMSI.
      var7.delete("copyright", var8, var10);
      this.database.insert("copyright", (String)null, var4);
      this.dbHelper.close();
   }

   public final void saveData(String var1) {
      ContentValues var2 = new ContentValues();
      String var3 = JSecurity.encryptPapaya(var1);
      var2.put("dat", var3);
      this.openDatabase();
      // Every save replaces the whole table. The plaintext, not the encrypted form, is then passed
      // to GlobalConfig.setTradeName.
      this.database.execSQL("delete from data");
      this.database.insert("data", (String)null, var2);
      this.dbHelper.close();
      GlobalConfig.setTradeName(var1);
   }
}
