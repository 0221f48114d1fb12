/*
 * Shows the splash screen while the game's native library is brought up to date, then loads it and
 * switches to the GL view. startUpdate runs downLoadSo on a worker thread, which goes through
 * these steps. It extracts the bundled library from the APK when needed and asks VersionManager
 * whether a remote build is wanted. If so, it downloads and unzips that build and checks its MD5.
 * It then records the version and calls onUpdateFinish on the UI thread. Status text reaches the
 * screen only through updateProgress, which background code posts with runOnUiThread.
 */
package org.cocos2dx.DragonSlayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UpdateView extends View {

    private static final String TAG = "UpdateView";

    private Bitmap bitmapBg = null;
    private Bitmap bitmapApp = null;
    private Bitmap bitmapText = null;
    private Typeface tf;
    private String minfo = "...";
    private boolean mStopped = false;
    /**
     * This flag is static, so the native libraries are loaded at most once per process, even if a
     * second view finishes an update.
     */
    private static boolean updated = false;


    public UpdateView(Context in_context) {
        super(in_context);
        bitmapBg = getImageFromAssetsFile("CocoUI/enter_bg03.jpg");
        bitmapApp = getImageFromAssetsFile("CocoUI/enter_logo.png");
        bitmapText = getImageFromAssetsFile("CocoUI/healthText.png");
        tf = Typeface.createFromAsset(Cocos2dxActivity.getContext().getAssets(), "Font/MotoyaLMaru.ttf");
        minfo = TextManager.get("UPDATE_TEXT_CKSO");


    }

    public void startUpdate(){
        new Thread()
        {
            @Override
            public void run()
            {
                downLoadSo();
            }
        }.start();
    }

    /**
     * Polls Device.getUpdateString about every 33 ms and shows the result until stopUpdate sets
     * mStopped. An exception in one pass is printed and the loop carries on.
     */
    public void startUpdate2(){
        new Thread()
        {
            @Override
            public void run() {
                while(!mStopped){


                    try {

                        sleep(33);

                        Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(Device.getUpdateString());
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }.start();

    }

    public void stopUpdate(){
        mStopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        {

            float x = 0,y = 0;
            float height = canvas.getHeight();
            float width = canvas.getWidth();
            float bmheight = bitmapBg.getHeight();
            float bmwidth = bitmapBg.getWidth();
            // The background is scaled to fill the width and cropped vertically around its centre.
            // For a 1280x720 canvas and a 1024x1024 image, scalBg is 1.25 and the source window is
            // 1024 by 576. Its top is y = (1024 - 576) / 2 = 224.
            float scalBg = width / bmwidth;
            y =  (bmheight - height/scalBg)/2;
            Rect rtSrc = new Rect(   (int)x,
                                    (int)y,
                                    (int)(x+width/scalBg),
                                    (int)(y+height/scalBg));
            Rect rtDst = new Rect(0,0,(int)width,(int)height);
            canvas.drawBitmap(bitmapBg,rtSrc,rtDst,null);

        }
        {

            float x = 0,y = 0;
            float height = canvas.getHeight();
            float width = canvas.getWidth();
            float appheight = bitmapApp.getHeight();
            float appwidth = bitmapApp.getWidth();
            // Logo and notice sizes are relative to a 1280-pixel-wide design. On a 1920-wide
            // canvas scaleApp is 1.5, so a 400-pixel logo is drawn 600 wide and centred
            // horizontally.
            float scaleApp = width / 1280;
            x = (width - appwidth * scaleApp) / 2;
            // Adding 60 design pixels to the height before centring lifts the logo 30 scaled
            // pixels above true vertical centre.
            y = (height - (appheight + 60)*scaleApp)/ 2;

            Rect rtDst = new Rect(  (int)x,
                                    (int)y,
                                    (int)(x + appwidth*scaleApp),
                                    (int)(y + appheight*scaleApp));
            canvas.drawBitmap(bitmapApp,null,rtDst,null);
        }

        {

            float x = 0,y = 0;
            float height = canvas.getHeight();
            float width = canvas.getWidth();
            float textheight = bitmapText.getHeight();
            float textwidth = bitmapText.getWidth();
            float scaleApp = width / 1280;
            x = (width - textwidth * scaleApp) / 2;
            y = height - 40*scaleApp;
            Rect rtDst = new Rect( (int)x,
                                (int)y,
                                (int)(x + textwidth*scaleApp),
                                (int)(y + textheight*scaleApp));
            canvas.drawBitmap(bitmapText,null,rtDst,null);
        }
        // status text
        float x = canvas.getWidth() / 2.0f;
        // The status text is centred horizontally in red. Its baseline sits 180 design pixels
        // above the bottom, at a size of 32 design pixels, which is exactly 180 and 32 pixels on a
        // 1280-wide canvas.
        float y = canvas.getHeight() - 180*canvas.getWidth()/1280.0f;
        Paint paint = new Paint();
        paint.setTextSize(32* canvas.getWidth() / 1280.0f);
        paint.setTypeface(tf);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(minfo,x,y,paint);

    }

    /**
     * Returns null when the asset cannot be opened.
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Extracts one named entry from a zip into folderPath, keeping the entry's path below that
     * folder, and posts progress after each chunk of up to 16 KB. It returns true only when the
     * entry's declared size is positive and equals the bytes copied. A missing entry throws inside
     * the try block, so the result is false.
     */
    public boolean upZipFile(String strZipFile,String folderPath,String entryName){
        {
            File zipFile = new File(strZipFile);
            boolean ret = true;

            try {
                ZipFile zfile=new ZipFile(zipFile);
                ZipEntry ze = zfile.getEntry(entryName);
                int    readLen    =    0;
                byte[]    buf    =    new    byte[16384];
                OutputStream os=new BufferedOutputStream(new FileOutputStream(getRealFileName(folderPath, ze.getName())));
                InputStream is=new BufferedInputStream(zfile.getInputStream(ze));

                int progress = 0;
                float total = ze.getSize();
                while((readLen=is.read(buf)) != -1){
                    os.write(buf,  0,  readLen);
                    progress += readLen;
                    final int in_progress = progress;
                    Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // total is a float, so the division keeps its fraction. After 8192 of
                            // 32768 bytes, 25.0 is formatted into the UPDATE_TEXT_DESO pattern.
                            String strProgress = String.format(TextManager.get("UPDATE_TEXT_DESO"), in_progress/total * 100);
                            updateProgress(strProgress);
                        }
                    });
                    Thread.sleep(1);
                }
                is.close();
                os.close();

                zfile.close();
                if( total <= 0 ||
                    total != progress ){
                    ret = false;
                }
            }catch(Exception e){
                e.printStackTrace();
                ret = false;
            }

            return ret;
        }
    }
    /**
     * Builds the output file under baseDir from a slash-separated entry name and creates the
     * parent folders. For lib/armeabi/libDragonSlayer.so, the folders lib and armeabi are made
     * under baseDir. Each part is re-decoded as GB2312 from its ISO-8859-1 bytes. A name without
     * slashes is used unchanged and no folder is created.
     */
    public static File getRealFileName(String baseDir, String absFileName){
        File ret = null;
        String[] dirs=absFileName.split("/");
        ret = new File(baseDir);
        if(dirs.length>1){
            for (int i = 0; i < dirs.length-1; i++) {
                String substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            Log.d("upZipFile", "1ret = "+ret);
            if(!ret.exists())
                ret.mkdirs();
            String substr = dirs[dirs.length-1];
            try {
                substr = new String(substr.getBytes("8859_1"), "GB2312");
                Log.d("upZipFile", "substr = "+substr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
            Log.d("upZipFile", "2ret = "+ret);

        }
        else
            ret = new File(ret, absFileName);
        return ret;
    }
    /**
     * This must run on the UI thread, because invalidate is a UI-thread call; background code
     * reaches it through runOnUiThread.
     */
    public void updateProgress(String in_info){
        minfo = in_info;
        invalidate();
    }

    private void downLoadSo(){

        try {

            VersionManager vm = new VersionManager();

            File fileSo = new File(vm.soPath);
            File fileZip = new File(vm.zipPath);
            // The bundled library is unpacked from the APK in four cases: none is on disk, either
            // version is unknown, or the bundled version is newer than the recorded one. Its
            // version is written to the .ver file only when extraction succeeds.
            if(!fileSo.exists() || vm.verSo == null || vm.verLocal == null 
                    || vm.verLocal.is_high_to(vm.verSo))
            {
                ApplicationInfo applicationInfo = Cocos2dxActivity.getContext().getApplicationInfo();
                String filesDir = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
                if(upZipFile(applicationInfo.sourceDir, filesDir, "lib/armeabi/libDragonSlayer.so"))
                {
                    vm.verSo = vm.verLocal;
                    vm.writeFileContent(vm.soPath + ".ver",vm.verSo.toStr());
                }
            }

            // getupDesc has to run before getTargetSoUrl. getTargetSoUrl returns null when no
            // remote build is wanted, and then the download is skipped.
            vm.getupDesc();
            String urlStr = vm.getTargetSoUrl();

            if(urlStr != null)
            {
                final float total;
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // getContentLength gives -1 when the server sends no length. total is then
                // negative and no download progress is shown.
                total = conn.getContentLength();

                InputStream input = conn.getInputStream();

                if(fileZip.exists())
                {
                    fileZip.delete();
                }
                fileZip.createNewFile();
                OutputStream output = new FileOutputStream(fileZip);
                byte data[] = new byte[4096];

                int progress = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    progress += count;
                    final int in_progress = progress;
                    if(total > 0){
                        Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the size in megabytes and the percentage done. For 5242880
                                // bytes the size is 5.0, and after 1310720 bytes the percentage is
                                // 25.0.
                                String strProgress = String.format(TextManager.get("UPDATE_TEXT_DLSO"), total / (1024*1024), in_progress/total * 100);
                                updateProgress(strProgress);
                            }
                        });
                    }

                }
                output.flush();
                output.close();
                input.close();

                // The old library is deleted first. The zip's root entry libDragonSlayer.so is
                // then extracted straight into the library's folder.
                fileSo.delete();
                upZipFile( fileZip.getAbsolutePath(),fileSo.getParent(),"libDragonSlayer.so");

                fileZip.delete();
                // On an MD5 mismatch an error is shown and the method returns before recording the
                // new version or loading anything.
                if(!MD5Util.getFileMD5String(fileSo).equals(vm.upDesc.soFileDesc.md5))
                {
                    Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(TextManager.get("UPDATE_TEXT_DLSO_ERR"));
                        }
                    });
                    return;
                }

            }

            // This is reached whether or not a download took place. On success, the recorded
            // version becomes the description's version before the library is loaded.
            vm.verSo = vm.upDesc.soFileDesc.version;
            vm.writeFileContent(vm.soPath + ".ver",vm.verSo.toStr());

            Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUpdateFinish();
                }
            });

        } catch (Exception e) {
            // Any exception along the way shows the UPDATE_TEXT_CKSO_ERR text and leaves the game
            // library unloaded.
            e.printStackTrace();
            Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(TextManager.get("UPDATE_TEXT_CKSO_ERR"));
                }
            });
        }
    }

    protected void onUpdateFinish(){

        if(!updated)
        {
            // The three support libraries are loaded by name. The game library is then loaded by
            // absolute path from the files directory, where downLoadSo placed it.
            String soPath = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath()+"/lib/armeabi/";
            System.loadLibrary("AudioDecode");
            System.loadLibrary("AudioDecode_compat");
            System.loadLibrary("OpenAL32_static");
            System.load(soPath+"libDragonSlayer.so");
            Cocos2dxActivity.getContext().beginSwitchToGlView();
            updated = true;
        }
    }
}
