/*
 * Builds share images from asset templates and passes them to the platform share chooser.
 * loadServerCfgFinish parses a JSON array of share configurations into m_cfgs, reading the server
 * copy first and falling back to the local copy. CreateBitmap looks one up by shareName, decodes
 * its base image and expands its whiteTexts against caller JSON into a flat list of text and image
 * items. It draws those items, then stacks any page breaks vertically into one bitmap.
 * shareImageByCallBack stores the result in MediaStore, opens the chooser and keeps a script
 * callback name that onResume evaluates once; mActivity, set in activityInit, must be assigned
 * before any share call.
 */
package com.ixnetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import com.manager.SDKManager;
import com.manager.ScreenShotHelper;
import com.manager.service.SDKClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IxneTra extends SDKClass {
    private static final String TAG = "IxneTra";

    /**
     * Keyed by shareName, so a later array element with the same shareName replaces the earlier
     * one. Filled only by loadServerCfgFinish.
     */
    private static Map<String, ShareCfg> m_cfgs = new HashMap<String, ShareCfg>();
    private static Activity mActivity;
    /**
     * Lets onActivityResult recognise the result of the screen-capture request made in
     * shareScreenShot.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 10387;
    /**
     * Name of the script function onResume calls after a share; null means no callback is pending.
     */
    private static String mShareCallBack = null;
    /**
     * Returns the first append text whose id matches, or null if none does.
     */
    private static AppendTextCfg FindAppendTextCfg(ShareCfg cfg, int id) {
        for (AppendTextCfg cfgT : cfg.appendTexts) {
            if (cfgT.id == id) {
                return cfgT;
            }
        }
        return null;
    }

    /**
     * Each entry is stored under its own shareName, so this scan finds the same entry a direct map
     * lookup would. Returns null when no entry matches.
     */
    private static ShareCfg FindShareCfg(String shareName)
    {
        for (Map.Entry<String, ShareCfg> entry : m_cfgs.entrySet()) {
            ShareCfg cfg = entry.getValue();
            if (cfg.shareName.equals(shareName))
            {
                return cfg;
            }
        }
        return null;
    }
    public static void sendEmail(String title,String data){
        // data becomes the recipient part of the mailto URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:"+data));
        intent = Intent.createChooser(intent,title);
        mActivity.startActivity(intent);
    }
    public static  void sendMoreImage(ArrayList<Uri> uris,String title){
        Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        it.setType("image/jpeg");
        it = Intent.createChooser(it,title);
        mActivity.startActivity(it);
    }
    /**
     * Returns null for an unknown shareName, missing storage permission, an unopenable base asset,
     * invalid jsonData, or any exception while drawing.
     */
    public static  Bitmap CreateBitmap(String shareName, String jsonData) {
        ShareCfg shareCfg = FindShareCfg(shareName);
        if (shareCfg == null) {
            Log.e(TAG,"find shareName:"+shareName+" not exist:");
            return null;
        }
        // Without storage permission, this returns null before any asset is opened.
        boolean writeCheck = mActivity.getPackageManager().checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                mActivity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!writeCheck) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread lets the toast show whichever thread called this method.
                    Toast.makeText(mActivity,"没有存储权限，请前往设置！",Toast.LENGTH_SHORT).show();
                }
            });
            Log.e(TAG,"android.permission.WRITE_EXTERNAL_STORAGE not exist");
            return null;
        }
        InputStream is = null;
        try {
            is = mActivity.getResources().getAssets().open(shareCfg.imgPath);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
            return null;
        }
        if (is == null) {
            Log.e(TAG,"imgPath:"+shareCfg.imgPath+" not exist:");
            return null;
        }
        // Expansion phase: each configured entry becomes zero or more WhiteTextData, in config
        // order, and the drawing order follows this list.
        Vector<WhiteTextData> whiteTexts = new Vector<WhiteTextData>();
        try {
            JSONObject json = new JSONObject(jsonData);
            for (WhiteTextCfg wCfg : shareCfg.whiteTexts) {
                // Image entries need nothing from the caller JSON.
                if (wCfg.appendImgPath !=null) {
                    whiteTexts.add(new WhiteTextData(null, wCfg.textCfg,wCfg.appendImgPath));
                    continue;
                }
                // A missing field drops only this entry; the rest of the image is still built.
                if (!json.has(wCfg.readName)) {
                    Log.e(TAG,"find readName"+wCfg.readName+" not exist");
                    continue;
                }
                // An appendText of 0 or less means no prefix. A positive value names an
                // AppendTextCfg id, whose fixed text is queued just before the field value, each
                // piece with its own TextCfg.
                if (wCfg.appendText <= 0) {
                    addWhiteTextData(whiteTexts, json.getString(wCfg.readName),wCfg.textCfg);
                    continue;
                }

                AppendTextCfg atCfg = FindAppendTextCfg(shareCfg,wCfg.appendText);
                if (atCfg == null) {
                    Log.e(TAG,"find AppendTextCfg"+wCfg.appendText+" not exist");
                    continue;
                }
                addWhiteTextData(whiteTexts, atCfg.text, atCfg.textCfg);
                addWhiteTextData(whiteTexts, json.getString(wCfg.readName),wCfg.textCfg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
            // The base stream is still open at this point, so it is closed here before returning
            // null.
            try {
                is.close();
            } catch (IOException ce) {
                Log.e(TAG,"Exception:"+ce);
            }
            return null;
        }

        Bitmap raw = BitmapFactory.decodeStream(is);
        // The decoded asset cannot be drawn on, so a mutable ARGB_8888 copy is used. width is
        // taken from the base image and used for every page and for the final composite.
        Bitmap bitmap = raw.copy(Bitmap.Config.ARGB_8888,true);
        int width = bitmap.getWidth();
        try {
            is.close();

            Vector<Bitmap> vBitmap  = new Vector<Bitmap>();
            // y just below the last drawn item on the current page, so offsetY items stack under
            // it; 0 means nothing has been drawn on this page yet.
            int lastPage =0;
            for(Iterator<WhiteTextData> p = whiteTexts.iterator();p.hasNext();){
                WhiteTextData wData = p.next();
                TextCfg cfg = wData.textCfg;
                // An appended image without a position starts a new page
                if (wData.appendImgPath != null && cfg.posX == -1 && cfg.posY == -1) {
                    //先保存当前页面
                    if(lastPage <= 0){
                        lastPage = bitmap.getHeight();
                    }
                    // The saved page is lastPage high, or the full height if nothing was drawn.
                    // Example: a base 1000 high whose last text ends at y=640 keeps a 640-high
                    // page and drops the rest.
                    Bitmap startPage = Bitmap.createBitmap(width, lastPage, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(startPage);
                    canvas.drawBitmap(bitmap, 0,0, null);
                    vBitmap.add(startPage);
                    //再保存圈图
                    InputStream imgis = mActivity.getResources().getAssets().open(wData.appendImgPath);
                    // The appended asset becomes the new current page; later items draw on it,
                    // with lastPage restarted at 0.
                    bitmap = BitmapFactory.decodeStream(imgis).copy(Bitmap.Config.ARGB_8888,true);
                    imgis.close();
                    Log.e(TAG,"append img:"+wData.appendImgPath);
                    lastPage = 0;
                    continue;
                }

                if (wData.appendImgPath != null) {
                    Canvas canvas = new Canvas(bitmap);
                    InputStream imgis = mActivity.getResources().getAssets().open(wData.appendImgPath);
                    Bitmap wbmp = BitmapFactory.decodeStream(imgis).copy(Bitmap.Config.ARGB_8888,true);
                    imgis.close();
                    // Both sizes must be positive to rescale; otherwise the asset keeps its own
                    // size.
                    if (cfg.imgWidth > 0 && cfg.imgHeight> 0) {
                        wbmp = resizeImage(wbmp,cfg.imgWidth,cfg.imgHeight);
                    }
                    // A posY of -1 (unset) falls back to 0, and a non-negative offsetY overrides
                    // posY to place the item below lastPage. Example: lastPage 300 with offsetY 20
                    // draws at y=320, and lastPage becomes 320 plus the item height.
                    int posY = cfg.posY >= 0 ? cfg.posY:0;
                    if (cfg.offsetY >= 0) {
                        posY = lastPage + cfg.offsetY;
                    }
                    canvas.drawBitmap(wbmp, cfg.posX, posY, null);
                    lastPage = posY + wbmp.getHeight();
                }
                else {
                    Log.e(TAG,"white text:"+wData.text);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(cfg.textSize);
                    textPaint.setColor(Color.parseColor(cfg.color));
                    Typeface tf = null;
                    // style is BOLD, NORMAL, or otherwise treated as an asset path to a font file.
                    if (cfg.style.equals("BOLD")) {
                        tf = Typeface.create(Typeface.DEFAULT,Typeface.BOLD);
                    } else if (cfg.style.equals("NORMAL")) {
                        tf = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
                    } else {
                        tf=Typeface.createFromAsset(mActivity.getResources().getAssets(),cfg.style);
                    }
                    textPaint.setTypeface(tf);
                    Layout.Alignment alignment = null;
                    // LEFT and RIGHT map to the layout's normal and opposite edges.
                    if(cfg.align.equals("LEFT")){
                        alignment =  Layout.Alignment.ALIGN_NORMAL;
                    } else if(cfg.align.equals("CENTER")){
                        alignment =  Layout.Alignment.ALIGN_CENTER;
                    }
                    else if(cfg.align.equals("RIGHT")){
                        alignment =  Layout.Alignment.ALIGN_OPPOSITE;
                    }
                    // Text wraps at maxWidth pixels. line_spacing is added between lines as extra
                    // pixels on top of a 1.0 multiplier.
                    StaticLayout staticLayout = new StaticLayout(wData.text, textPaint, cfg.maxWidth, alignment
                            , 1.0F, cfg.line_spacing, false);
                    Canvas canvas = new Canvas(bitmap);
                    int posY = cfg.posY >= 0 ? cfg.posY:0;
                    if (cfg.offsetY >= 0) {
                        posY = lastPage + cfg.offsetY;
                    }
                    // A fresh Canvas is made for each item, so this translate moves only this
                    // layout to (posX, posY).
                    canvas.translate(cfg.posX,posY);
                    staticLayout.draw(canvas);
                    canvas.save( );
                    canvas.restore( );
                    Log.e(TAG,"staticLayout.getHeight:"+staticLayout.getHeight());
                    // Uses the height of the wrapped block, so multi-line text pushes later
                    // offsetY items further down.
                    lastPage = posY + staticLayout.getHeight();
                }
            }
            // The last page is added whole, without cropping to lastPage.
            vBitmap.add(bitmap);
            //图片合成
            bitmap = null;
            // Stacks pages top to bottom: each round draws the image built so far above the next
            // page on a bitmap of their combined height. Example: pages 640 and 900 high give one
            // bitmap 1540 high, always base width wide.
            for(Iterator<Bitmap> p = vBitmap.iterator();p.hasNext();){
                if(bitmap == null){
                    bitmap = p.next();
                    continue;
                }
                Bitmap t = p.next();
                Bitmap b = Bitmap.createBitmap(width, bitmap.getHeight() + t.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                c.drawBitmap(bitmap, 0, 0, null);
                c.drawBitmap(t,0,bitmap.getHeight(),null);
                bitmap = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
            return null;
        }
        return bitmap;
    }

    /**
     * Spacing of 0 or less adds one item at the configured position. Otherwise the TextCfg is
     * cloned per piece and posX is shifted by spacing times the piece index. Example: text "ABC"
     * with posX 100 and spacing 30 gives A at 100, B at 130 and C at 160.
     */
    public static void addWhiteTextData(Vector<WhiteTextData> whiteTexts,String text,TextCfg t) throws CloneNotSupportedException {
        if (t.spacing <= 0) {
            //正常添加
            whiteTexts.add(new WhiteTextData(text, t,null));
            return;
        }

        //间隔方式添加
        if (t.split != null && !t.split.equals("") ) {
            //分割添加
            // String.split takes a regular expression, so characters such as "." or "|" in split
            // must be escaped.
            String [] adds =  text.split(t.split);
            // Interior empty pieces from adjacent separators are kept and each still takes a slot.
            for (int i = 0; i<adds.length; i++) {
                TextCfg ta = (TextCfg) t.clone();
                ta.posX = t.posX + t.spacing * i;
                whiteTexts.add(new WhiteTextData(adds[i], ta,null));
            }
            return;
        }

        //没有分割字符串 一字一字添加
        for(int i=0;i<text.length();i++) {
            TextCfg ta = (TextCfg) t.clone();
            ta.posX = t.posX + t.spacing * i;
            // substring counts UTF-16 units, so a character outside the basic plane becomes two
            // separate items.
            String add = text.substring(i,i+1);
            whiteTexts.add( new WhiteTextData(add, ta,null));
        }
    }

    /**
     * Joins the asset's lines without separators and trims the result. A read failure returns an
     * empty string.
     */
    private String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e);
            stringBuilder.delete(0, stringBuilder.length());
        }
        return stringBuilder.toString().trim();
    }
    /**
     * Absent keys default to 0 for sizes and spacings, null for strings, and -1 for posX, posY and
     * offsetY, which CreateBitmap reads as unset. A key that is present but not convertible throws
     * JSONException.
     */
    public static TextCfg parseTextCfg(JSONObject json) throws JSONException {
        int textSize = json.has("textSize") ? json.getInt("textSize"):0;
        int maxWidth = json.has("maxWidth") ? json.getInt("maxWidth"):0;
        String style = json.has("style") ? json.getString("style"):null;
        String color = json.has("color") ?  json.getString("color"):null;
        String align = json.has("align") ? json.getString("align"): null;
        int posX =  json.has("posX") ? json.getInt("posX"):-1;
        int posY =  json.has("posY") ? json.getInt("posY"):-1;
        int offsetY =  json.has("offsetY") ? json.getInt("offsetY"):-1;
        int spacing = json.has("spacing") ? json.getInt("spacing"):0;
        String split=  json.has("split") ? json.getString("split") :null;
        int line_spacing =  json.has("line_spacing") ? json.getInt("line_spacing"):0;

        int imgWidth =  json.has("imgWidth") ? json.getInt("imgWidth"):0;
        int imgHeight =  json.has("imgHeight") ? json.getInt("imgHeight"):0;
        return new TextCfg(textSize, maxWidth,
                style, color, align,
                posX, posY, offsetY,
                spacing, split, line_spacing,
                imgWidth,imgHeight);
    }



    /**
     * Each axis is scaled on its own, so the aspect ratio changes when needed. Example: 200x100 to
     * 50x50 scales x by 0.25 and y by 0.5, with filtering on.
     */
    public static Bitmap resizeImage(Bitmap input, int w, int h) {
        int width = input.getWidth();
        int height = input.getHeight();
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes the bitmap into the MediaStore image collection to get a URI other apps can read.
     * Returns false, with no chooser, when the media store refuses the image.
     */
    static public boolean shareImage(Bitmap bitmap,String title){
        // insertImage returns the new content URI as a string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(),
                bitmap, null,null);
        if (path == null) {
            Log.e(TAG,"insert image fail");
            return false;
        }
        Uri uri = Uri.parse(path);
        final Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("image/png");
        it.putExtra(Intent.EXTRA_STREAM, uri);
        mActivity.startActivity(Intent.createChooser(it, title));
        return true;
    }

    /**
     * Same as shareImageByCallBack with no script callback; the return codes match.
     */
    public static int shareImage(String shareName,String jsonData,final String title){
        return shareImageByCallBack(shareName,jsonData,title,null);
    }

    /**
     * Returns -1 when the image can't be built or stored, in which case the callback is not kept.
     * Returns 0 once the chooser has been launched.
     */
    public static  int shareImageByCallBack(String shareName,String jsonData,final String title, final String callBack){
        Log.e(TAG,"shareName:"+shareName+" texts:"+jsonData+" title:"+title+" callback:"+callBack+" enter");
        Bitmap bitmap = CreateBitmap(shareName,jsonData);
        if (bitmap == null) {
            Log.e(TAG,"create bitmap fail");
            return -1;
        }

        // Set before the chooser opens so that onResume, when the user returns, can report back.
        mShareCallBack = callBack;
        if (!shareImage(bitmap,title)) {
            mShareCallBack = null;
            return -1;
        }
        Log.e(TAG,"shareName:"+shareName+" title:"+title+" done");
        return 0;
    }

    public static void shareText(String message, String title){
        final Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_TEXT, message);
        mActivity.startActivity(Intent.createChooser(it, title));


    }

    /**
     * Asks for screen capture. A granted result is captured and shared in onActivityResult.
     */
    public static void shareScreenShot(){
        MediaProjectionManager manager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mActivity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    public void activityInit(final Context activity) {
        // The Context must be an Activity; any other type throws ClassCastException.
        mActivity = (Activity) activity;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // A denied or cancelled capture does nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ScreenShotHelper.OnScreenShotListener listener = new ScreenShotHelper.OnScreenShotListener() {
                    @Override
                    public void onFinish(Bitmap bitmap) {
                        shareImage(bitmap,"nihao");
                    }
                };
                // The capture is sized by the design width and height from SDKManager; the
                // listener shares the resulting bitmap.
                new ScreenShotHelper(mActivity,
                        resultCode, data
                        , SDKManager.getInstance().getDesignWidth(), SDKManager.getInstance().getDesignHeight(),
                        listener)
                        .startScreenShot();
            }
        }
    }
    @Override
    public void loadServerCfgFinish() {
        try {
            // The configuration is looked up under the TAG string.
            JSONArray array = SDKManager.getInstance().getServerCfgByJSONArray(TAG);
            if (array == null) {
                array = SDKManager.getInstance().getLocalCfgByJSONArray(TAG);
            }
            if (array == null) {
                Log.e(TAG,"read"+ TAG + " not exist" );
                return;
            }
            // Each element needs shareName, imgPath, whiteTexts and appendTexts. A missing key
            // throws, and the catch ends the loop while keeping the entries already stored.
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject object = array.getJSONObject(i);
                String shareName = object.getString("shareName");
                String imgPath = object.getString("imgPath");
                ShareCfg shareCfg = new ShareCfg(shareName,imgPath);

                JSONArray whiteTexts =  object.getJSONArray("whiteTexts");
                int jlen = whiteTexts.length();
                for (int j = 0; j<jlen;j++) {
                    JSONObject json = whiteTexts.getJSONObject(j);
                    // Entries with appendImgPath become image items with readName null and
                    // appendText 0; all other entries must have readName.
                    if (json.has("appendImgPath")) {
                        String appendImgPath =  json.getString("appendImgPath");
                        WhiteTextCfg wTextCfg = new WhiteTextCfg(0,null,parseTextCfg(json),appendImgPath);
                        shareCfg.whiteTexts.add(wTextCfg);
                    } else {
                        String readName = json.getString("readName");
                        int appendText = json.has("appendText") ? json.getInt("appendText"):0;
                        WhiteTextCfg wTextCfg = new WhiteTextCfg(appendText,readName,parseTextCfg(json),null);
                        shareCfg.whiteTexts.add(wTextCfg);
                    }
                }

                JSONArray appendTexts =  object.getJSONArray("appendTexts");
                int klen = appendTexts.length();
                for (int j = 0; j<klen;j++) {
                    JSONObject json = appendTexts.getJSONObject(j);
                    int id = json.getInt("id");
                    String text = json.getString("text");
                    AppendTextCfg atCfg = new AppendTextCfg(id,text,parseTextCfg(json));
                    shareCfg.appendTexts.add(atCfg);
                }

                m_cfgs.put(shareName,shareCfg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Exception:"+e );
        }

    }
    @Override
    public  void onResume(){
        Log.e(TAG, "onResume");
        if (mShareCallBack != null) {
            // Example: callback onShare evaluates onShare(0). The argument is always 0, and
            // clearing the name makes it fire only once.
            String jsCode = String.format("%s(%d);", mShareCallBack, 0);
            SDKManager.getInstance().evalString(jsCode);
            mShareCallBack = null;
        }
    }
}
